package jp.selvania.co.iBattery.service;

// サービスから画面へ表示更新を依頼するコールバック
interface IEcoServiceCallback {
    void updateView();
}

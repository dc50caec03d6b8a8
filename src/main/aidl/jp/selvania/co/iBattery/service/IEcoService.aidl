package jp.selvania.co.iBattery.service;

import jp.selvania.co.iBattery.service.IEcoServiceCallback;

// 画面からサービスへのコールバック登録
interface IEcoService {
    void registerCallback(IEcoServiceCallback cb);
    void unregisterCallback(IEcoServiceCallback cb);
}

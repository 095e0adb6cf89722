/*
 * Maps an operating-mode id to a Bluetooth controller instance: 2 selects the server and 1 the
 * client.
 */
package com.lanretix.android.d2d.bt;

import com.lanretix.android.d2d.debug.DebugLog;

/**
 * 
 * <b>Bluetooth通信制御用ファクトリークラス</b><br>
 * Bluetooth通信のサーバにするかクライアントにするかを選択するためのクラスです。<br>
 * 
 */
public abstract class FactoryBTController {
	
	/**
	 * 
	 * Bluetooth通信制御のインスタンスを取得する
	 * 
	 * @param id		動作種別。<br>
	 * 					2...サーバー<br>
	 * 					1...クライアント<br>
	 * @return	Bluetooth通信制御のインスタンス<br>
	 */
	public static BTControllerIF getController(int id) {
		DebugLog.debug("FactoryBTController" , "getInstance - start");
		
		DebugLog.debug("FactoryBTController" , "id : " + id);

		BTControllerIF controller = null;
		// Any other id throws IllegalArgumentException. For id 2 the result is
		// BTServerController's lazily created singleton.
		switch(id) {
		
		case 2:
			controller = BTServerController.getInstance();
			break;
		case 1:
			controller = BTClientController.getInstance();
			break;
		default:
			throw new IllegalArgumentException("not id");
		}
		
		DebugLog.debug("FactoryBTController" , "getInstance - end");
		return controller;
	}

}

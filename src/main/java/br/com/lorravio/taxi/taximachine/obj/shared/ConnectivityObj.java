/*
 * Tracks whether the device is online through one shared instance and passes each update to at
 * most one registered receiver. Each getInstance call queries ManagerUtil.isDeviceOnline and
 * stores the result through setConnected. If a receiver is set, that step calls it every time,
 * even when the value has not changed.
 */
package br.com.lorravio.taxi.taximachine.obj.shared;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.GCM.INetworkStatusChangeReceiver;
import br.com.lorravio.taxi.taximachine.util.ManagerUtil;

public class ConnectivityObj {
	
	private static ConnectivityObj instance;
	
	private Boolean connected;
	
	private INetworkStatusChangeReceiver client = null;
	
	private ConnectivityObj(){
	}
	
	public static ConnectivityObj getInstance(Context ctx){
		return getInstance(ctx, false);
	}
	
	public static ConnectivityObj getInstance(Context ctx, boolean register){
		if(instance == null){
			instance = new ConnectivityObj();
		}
		// A context is registered only when it implements the receiver interface itself, and it
		// replaces any earlier receiver.
		if(register && ctx instanceof INetworkStatusChangeReceiver){
			instance.registerListener((INetworkStatusChangeReceiver)ctx);
		}
		instance.setConnected(ManagerUtil.isDeviceOnline(ctx));
		return instance;
	}
	
	public void registerListener(INetworkStatusChangeReceiver cliente){
		this.client = cliente;
	}
	
	public Boolean getConnected() {
		return connected;
	}

	public void setConnected(Boolean connected) {
		this.connected = connected;
		if(this.client != null){
			this.client.networkStatusChangeCallback(connected);
		}
	}
	
}

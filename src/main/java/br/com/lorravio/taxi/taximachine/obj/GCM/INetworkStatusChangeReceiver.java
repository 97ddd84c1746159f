package br.com.lorravio.taxi.taximachine.obj.GCM;

public interface INetworkStatusChangeReceiver {
	/**
	 * 
	 * @param isConnected Indica se esta conectado (true) ou se não conectado (false)
	 */
	public void networkStatusChangeCallback(Boolean isConnected);

}

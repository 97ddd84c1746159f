package br.com.lorravio.taxi.taximachine.obj.GCM;

/**
 * The payload type is Object, so implementations must cast it.
 */
public interface IMessageReceiver {
	/**
	 * Retorna notificacoes
	 * 
	 * @param notificationData
	 */
	public void notificationCallback(Object notificationData);

}

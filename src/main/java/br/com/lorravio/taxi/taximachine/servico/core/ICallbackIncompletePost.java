package br.com.lorravio.taxi.taximachine.servico.core;

/**
 * Esta classe é um ICallback que implementa um aviso para o callback que foi 
 * identificado Incomplete Post Connection no Onfailure do AsyncHttpClient
 */
public interface ICallbackIncompletePost extends ICallback {

	/**
	 * Called instead of callback after a connection-level failure, with no retry and no error
	 * dialog.
	 */
	void onIncompletePost(Throwable error);

}

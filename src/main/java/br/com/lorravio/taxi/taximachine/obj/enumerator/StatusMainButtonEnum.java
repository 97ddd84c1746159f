/*
 * Lists the states of the main action button, each with an integer status, and resolves the string
 * and drawable resource ids to show for each state. getText and getDrawable both switch on that
 * integer. Both also ask Util whether the app runs as moto-taxi or executive, so the label or icon
 * can change with the vehicle type. That check is why each needs a Context.
 */
package br.com.lorravio.taxi.taximachine.obj.enumerator;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.util.Util;

public enum StatusMainButtonEnum {

	CHAMAR(1),
	CANCELAR(2),
	CONCLUIR(3),
	ENTRAR(4),
	INFO(5),
	MAPA(6),
	CONFIRMAR(7),
	CORRIDA(8);
	
	private int status;
	
	StatusMainButtonEnum(int status){
		this.status = status;
	}
	
	/**
	 * Only ENTRAR (4) depends on the vehicle type. Moto-taxi is tested first, so if both flags are
	 * true the moto text wins; with neither flag set the taxi text is used.
	 */
	public int getText(Context ctx){
		int idText = 0;
		
		boolean isMotoTaxi = Util.isMotoTaxi(ctx);
		boolean isTaxiExecutivo = Util.isTaxiExecutivo(ctx);
		
    	switch (status) {
		case 1:
			idText = R.string.mainbuttonChamar;
			break;
		case 2:
			idText = R.string.mainbuttonCancelar;
			break;
		case 3:
			idText = R.string.mainbuttonConcluir;
			break;
		case 4:	
			if(isMotoTaxi) {
				idText = R.string.mainbuttonEntrarMoto;
			} else if(isTaxiExecutivo) {
				idText = R.string.mainbuttonEntrarCarro;
			} else {
				idText = R.string.mainbuttonEntrarTaxi;
			}
			break;
		case 5:
			idText = R.string.mainbuttonInfo;
			break;
		case 6:
			idText = R.string.mainbuttonMapa;
			break;
		case 7:
			idText = R.string.mainbuttonConfirmar;
			break;
		case 8:
			idText = R.string.mainbuttonCorrida;
			break;
		}
    	
    	return idText;
	}

	/**
	 * CHAMAR (1) and CORRIDA (8) share the same vehicle-dependent icon, with moto-taxi checked
	 * before executive. The other states each use one fixed icon, and the initial value is always
	 * replaced by the switch.
	 */
	public int getDrawable(Context ctx){
		int idDrawable = R.drawable.tabbarmotochamarxml;

		boolean isMotoTaxi = Util.isMotoTaxi(ctx);
		boolean isTaxiExecutivo = Util.isTaxiExecutivo(ctx);

		switch (status){
			case 1:
				if(isMotoTaxi){
					idDrawable = R.drawable.tabbarmotochamarxml;
				} else if(isTaxiExecutivo) {
					idDrawable = R.drawable.tabbarcarrochamarxml;
				} else {
					idDrawable = R.drawable.tabbarchamarxml;
				}
				break;
			case 2:
				idDrawable = R.drawable.tabbarcancelarxml;
				break;
			case 3:
				idDrawable = R.drawable.tabbarconcluirxml;
				break;
			case 4:
				idDrawable = R.drawable.tabbarentrarxml;
				break;
			case 5:
				idDrawable = R.drawable.tabbarinfoxml;
				break;
			case 6:
				idDrawable = R.drawable.tabbarmapaxml;
				break;
			case 7:
				idDrawable = R.drawable.tabbarconfirmarxml;
				break;
			case 8:
				if(isMotoTaxi){
					idDrawable = R.drawable.tabbarmotochamarxml;
				} else if(isTaxiExecutivo) {
					idDrawable = R.drawable.tabbarcarrochamarxml;
				} else {
					idDrawable = R.drawable.tabbarchamarxml;
				}
				break;
			// A status without a case yields 0, which is not a real resource id, so a new constant
			// needs its own case here and in getText, where the result also stays 0.
			default:
				idDrawable = 0;
				break;
		}

		return idDrawable;
	}

}

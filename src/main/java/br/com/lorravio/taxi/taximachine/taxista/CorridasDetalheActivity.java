/*
 * Shows the details of one ride offer and lets the driver accept or reject it by dragging one of
 * two sliders. The ride arrives as a serialized intent extra together with its type (available,
 * pending or scheduled), and is stored in the one of three fields that matches that type. The
 * private getters branch on tipoCorrida to read from the right field, and inicializarView uses
 * them to fill and show or hide each section. Accepting builds a request for the inherited
 * aceitarService, and onPostAceitarCorrida closes the screen. The chat and status receivers are
 * registered in onResume and removed in onPause.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.ServicesMapControllerActivity;
import br.com.lorravio.taxi.taximachine.obj.GCM.IChatReceiver;
import br.com.lorravio.taxi.taximachine.obj.GCM.IStatusChangeReceiver;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.lorravio.taxi.taximachine.obj.enumerator.TipoCorridaEnum;
import br.com.lorravio.taxi.taximachine.obj.json.AceitarCorridaObj;
import br.com.lorravio.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.lorravio.taxi.taximachine.obj.json.CorridasPendentesObj;
import br.com.lorravio.taxi.taximachine.obj.json.CorridasProgramadasObj;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoObj;
import br.com.lorravio.taxi.taximachine.obj.shared.RejeitarListSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.lorravio.taxi.taximachine.util.ManagerUtil;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.io.Serializable;

public class CorridasDetalheActivity extends ServicesMapControllerActivity implements IStatusChangeReceiver, IChatReceiver {

	private TipoCorridaEnum tipoCorrida;

	private TextView txtEndereco;

	private TextView txtOS;

	private TextView txtObs;

	private TextView txtNota;

	private TextView txtDataHora;

	private TextView txtDataHoraSolicitacao;

	private TextView txtMinutosAntecedencia;

	private TextView txtBandeira;

	private TextView txtCountdown;

	/**
	 * Only one of these three fields is set, the one matching tipoCorrida, and the others stay
	 * null, so every getter checks tipoCorrida before it dereferences a field.
	 */
	private CorridasDisponiveisObj.CorridaJson corridaEscolhidaDisponivel   = null;

	private CorridasPendentesObj.CorridaPendenteJson corridaEscolhidaPendente  = null;

	private CorridasProgramadasObj.CorridaProgramadaJson corridaEscolhidaProgramada = null;

	private SeekBar seekAceitar;

	private SeekBar seekRejeitar;

	private View laySlideRejeitar;

	private View laySlideAceitar;

	/**
	 * Shared by both sliders: it is set when either slider passes 50 so that the action runs only
	 * once per drag, and resetSlide clears it.
	 */
	private boolean slideAcionado = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void setContentView() {
		setContentView(R.layout.corrida_taxista_detalhe);

		// The type is read first because it decides which class the ride extra is cast to; any
		// type other than DISPONIVEIS or PENDENTES is cast as a scheduled ride.
		tipoCorrida = TipoCorridaEnum.getEnumFromID(getIntent().getIntExtra(Util.INTENT_TIPO_CORRIDAS, 0));

		if (getIntent().getSerializableExtra(Intent.EXTRA_INTENT) != null) {
			if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
				corridaEscolhidaDisponivel = (CorridasDisponiveisObj.CorridaJson) getIntent().getSerializableExtra(Intent.EXTRA_INTENT);
			} else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
				corridaEscolhidaPendente = (CorridasPendentesObj.CorridaPendenteJson) getIntent().getSerializableExtra(Intent.EXTRA_INTENT);
			} else {
				corridaEscolhidaProgramada = (CorridasProgramadasObj.CorridaProgramadaJson) getIntent().getSerializableExtra(Intent.EXTRA_INTENT);
			}
		} else {
			// With no ride extra there is nothing to show, so the screen closes.
			finish();
		}
	}

	protected void inicializarView() {
		super.inicializarView();

		txtCountdown = (TextView) findViewById(R.id.txtCountdown);
		txtCountdown.setVisibility(View.INVISIBLE);

		laySlideRejeitar = findViewById(R.id.laySlideRejeitar);
		laySlideAceitar = findViewById(R.id.laySlideAceitar);

		seekAceitar = (SeekBar) findViewById(R.id.seekAceitar);
		seekRejeitar = (SeekBar) findViewById(R.id.seekRejeitar);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			seekAceitar.setThumbOffset(8);
			seekRejeitar.setThumbOffset(8);
		}

		resetSlide(seekAceitar);
		resetSlide(seekRejeitar);

		// Sliding past the middle triggers the action; releasing early snaps the slider back
		seekAceitar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Releasing at 85 or below snaps back. For example, a release at 70 resets to 0, while
			// a release at 90 leaves the thumb in place until the delayed reset runs.
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (seekAceitar.getProgress() <= 85)
					resetSlide(seekAceitar);
			}

			// Starting a drag on one slider resets the other, so both are never partly dragged at
			// once; this also clears slideAcionado.
			public void onStartTrackingTouch(SeekBar seekBar) {
				resetSlide(seekRejeitar);
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress crosses 50 on its way to 51, 52 and so on, and the flag stops each
				// later step from accepting again. After 1000 ms the handler resets the slider and
				// the flag.
				if (progress > 50 && !slideAcionado) {
					slideAcionado = true;
					aceitarCorrida();
					handler.postDelayed(new Runnable() {
						public void run() {
							resetSlide(seekAceitar);
						}
					}, 1000);
				}
			}
		});

		// Mirrors the accept slider. Because rejeitarCorrida finishes the activity, the delayed
		// reset runs on a closing screen.
		seekRejeitar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (seekRejeitar.getProgress() <= 85)
					resetSlide(seekRejeitar);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				resetSlide(seekAceitar);
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (progress > 50 && !slideAcionado) {
					slideAcionado = true;
					rejeitarCorrida();
					handler.postDelayed(new Runnable() {
						public void run() {
							resetSlide(seekRejeitar);
						}
					}, 1000);
				}
			}
		});

		Button btnBack = (Button) findViewById(R.id.btnBackHeader);
		btnBack.setText(R.string.voltar);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		findViewById(R.id.btnContinueHeader).setVisibility(View.GONE);
		TextView texto = (TextView) findViewById(R.id.txtHeader);
		texto.setText(R.string.detalhesCorrida);

		txtEndereco = (TextView) findViewById(R.id.corridaEndereco);
		txtNota = (TextView) findViewById(R.id.txtNota);
		txtObs = (TextView) findViewById(R.id.observacao);
		txtOS = (TextView) findViewById(R.id.os);
		txtDataHora = (TextView) findViewById(R.id.txtDataHora);
		txtMinutosAntecedencia = (TextView) findViewById(R.id.txtMinutosAntecedencia);
		txtBandeira = (TextView) findViewById(R.id.txtBandeira);

		String bairro = getBairro();
		String endr = getEndereco();

		txtEndereco.setText(endr + ", " + bairro);

		String nota = getNota();
		View layout = findViewById(R.id.layNota);
		// Each optional section is hidden when its value is empty by Util.ehVazio, and shown
		// otherwise.
		layout.setVisibility(Util.ehVazio(nota) ? View.GONE : View.VISIBLE);
		txtNota.setText(nota);

		String obs = getObservacao();
		layout = findViewById(R.id.layObservacao);
		layout.setVisibility(Util.ehVazio(obs) ? View.GONE : View.VISIBLE);
		txtObs.setText(obs);

		String id = getCorridaID();
		layout = findViewById(R.id.layOS);
		layout.setVisibility(Util.ehVazio(id) ? View.GONE : View.VISIBLE);

		txtOS.setText(id);

		String bandeira = getBandeira();
		// getBandeira returns null for scheduled rides, so their label is always hidden here.
		if (bandeira == null || bandeira.length() == 0) {
			txtBandeira.setVisibility(View.GONE);
		} else {
			txtBandeira.setVisibility(View.VISIBLE);
			txtBandeira.setText(bandeira);
		}

		// Scheduled rides swap the distance and order block for the scheduling block. The lead
		// time is shown as a count followed by the localized word for minutes.
		if (tipoCorrida == TipoCorridaEnum.PROGRAMADAS) {
			findViewById(R.id.layDistOS).setVisibility(View.GONE);
			findViewById(R.id.layAgendamento).setVisibility(View.VISIBLE);

			txtDataHora.setText(getDataHoraFormatada());
			txtMinutosAntecedencia.setText(corridaEscolhidaProgramada.getAntecedencia() + " " + getResources().getString(R.string.minutos));
		}

		String dataHoraSolicitacao = getDataHoraSolicitacao();

		// The request time is stored even when it is null, which happens for scheduled rides or
		// for available rides with no events.
		SolicitacaoSetupObj.setHoraSolicitacao(dataHoraSolicitacao);

		txtDataHoraSolicitacao = (TextView) findViewById(R.id.txtSolicitacao);

		if (Util.ehVazio(dataHoraSolicitacao)) {
			txtDataHoraSolicitacao.setVisibility(View.GONE);
		} else {
			txtDataHoraSolicitacao.setText(String.format(getResources().getString(R.string.dataSolicitacao), dataHoraSolicitacao));
			txtDataHoraSolicitacao.setVisibility(View.VISIBLE);
		}

		taxiObj = TaxiSetupObj.carregar(this);

		// A free driver of an available ride sees both sliders, of a pending ride only the accept
		// slider, and of a scheduled ride neither. Any other driver status hides both, so
		// scheduled rides can never reach aceitarCorrida or rejeitarCorrida.
		if (taxiObj.getStatus() == StatusTaxiEnum.LIVRE) {

			if (tipoCorrida == TipoCorridaEnum.PROGRAMADAS) {
				laySlideAceitar.setVisibility(View.GONE);
				laySlideRejeitar.setVisibility(View.GONE);
			} else if (tipoCorrida != TipoCorridaEnum.DISPONIVEIS) {
				laySlideRejeitar.setVisibility(View.GONE);
			}
		} else {
			laySlideAceitar.setVisibility(View.GONE);
			laySlideRejeitar.setVisibility(View.GONE);
		}

		visualizarDistancia();
		findViewById(R.id.layAceitarCorrida).setVisibility(View.VISIBLE);

	}

	/**
	 * Clears the shared flag whichever slider is passed, so resetting either one re-arms both.
	 */
	private void resetSlide(SeekBar seekBar) {
		seekBar.setProgress(0);
		slideAcionado = false;
	}

	private String getDataHoraSolicitacao() {
		// For an available ride, the request time comes from its first solicitation event, or null
		// if it has none. Pending rides use their own request timestamp, and scheduled rides get
		// null.
		return tipoCorrida == TipoCorridaEnum.DISPONIVEIS ? (corridaEscolhidaDisponivel.getEventoSolicitacaos().length == 0 ? null :
				Util.getHoraFormatada(corridaEscolhidaDisponivel.getEventoSolicitacaos()[0].getData_hora())) :
			tipoCorrida == TipoCorridaEnum.PENDENTES ? Util.getHoraFormatada(corridaEscolhidaPendente.getData_hora_solicitacao()) :
			null;
	}

	private String getDataHoraFormatada() {
		// Expects hora to have the hour at positions 0–1 and the minutes at 3–4. For example,
		// "14:30:00" gives "14h30" after the formatted date and " - ".
		return Util.getDataFormatada(corridaEscolhidaProgramada.getData()) + " - " +
			corridaEscolhidaProgramada.getHora().substring(0, 2) + "h" +
			corridaEscolhidaProgramada.getHora().substring(3, 5);
	}

	private String getObservacao() {
		return tipoCorrida == TipoCorridaEnum.DISPONIVEIS ? corridaEscolhidaDisponivel.getObservacao() :
			tipoCorrida == TipoCorridaEnum.PENDENTES ? corridaEscolhidaPendente.getObservacao() :
					corridaEscolhidaProgramada.getObservacao();
	}

	private String getNota() {
		return tipoCorrida == TipoCorridaEnum.DISPONIVEIS ? corridaEscolhidaDisponivel.getAviso_taxista() :
			tipoCorrida == TipoCorridaEnum.PENDENTES ? corridaEscolhidaPendente.getAviso_taxista() :
					corridaEscolhidaProgramada.getAviso_taxista();
	}

	private String getEndereco() {
		return tipoCorrida == TipoCorridaEnum.DISPONIVEIS ? corridaEscolhidaDisponivel.getEndereco_partida() :
			tipoCorrida == TipoCorridaEnum.PENDENTES ? corridaEscolhidaPendente.getEndereco_partida() :
					corridaEscolhidaProgramada.getEndereco_partida();
	}

	private String getBairro() {
		return tipoCorrida == TipoCorridaEnum.DISPONIVEIS ? corridaEscolhidaDisponivel.getBairro_partida() :
			tipoCorrida == TipoCorridaEnum.PENDENTES ? corridaEscolhidaPendente.getBairro_partida() :
					corridaEscolhidaProgramada.getBairro_partida();
	}

	private String getBandeira() {
		return tipoCorrida == TipoCorridaEnum.DISPONIVEIS ? corridaEscolhidaDisponivel.getNome_bandeira_chamada() :
				tipoCorrida == TipoCorridaEnum.PENDENTES ? corridaEscolhidaPendente.getNome_bandeira_chamada() : null;
	}

	/**
	 * Scheduled rides hide the distance section. For the other types the distance and coordinates
	 * start at 0.0 and keep that value when they cannot be worked out.
	 */
	private void visualizarDistancia() {
		if (tipoCorrida == TipoCorridaEnum.PROGRAMADAS) {
			findViewById(R.id.layDistanciaPassageiro).setVisibility(View.GONE);
		} else {
			Double distanciaMetros = 0.0;
			Double lat = 0.0;
			Double lng = 0.0;
			if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
				CorridasDisponiveisObj.EventoSolicitacao[] eventos = corridaEscolhidaDisponivel.getEventoSolicitacaos();
				// Distance and coordinates are filled only when the first event has at least one
				// driver entry. A pickup coordinate that fails to parse stays 0.0 without hiding
				// anything.
				if (eventos.length > 0 && eventos[0].getTaxistaEventoSolicitacaos().length > 0) {
					try {
						lat = Double.valueOf(corridaEscolhidaDisponivel.getLat_partida());
					} catch (Exception ex) {

					}
					try {
						lng = Double.valueOf(corridaEscolhidaDisponivel.getLng_partida());
					} catch (Exception ex) {

					}
					// The server gives the distance in kilometres. For example, "1.5" becomes
					// 1500.0 metres.
					distanciaMetros = Double.valueOf(eventos[0].getTaxistaEventoSolicitacaos()[0].getDistancia_km()) * 1000.0;
				}
			} else {
				UltimaPosicaoSetupObj ultimaPosicao = UltimaPosicaoSetupObj.carregarForceSharedPrefs(this);
				try {
					lat = Double.valueOf(corridaEscolhidaPendente.getLat_partida());
					lng = Double.valueOf(corridaEscolhidaPendente.getLng_partida());

					// For a pending ride, the distance runs from the driver's last saved position
					// to the pickup, with the longitudes passed before the latitudes. Any parse
					// failure hides the distance section instead.
					distanciaMetros = Util.calcularDistanciaMetrosByLongLat(ultimaPosicao.getLng(), lng, ultimaPosicao.getLat(), lat);
				} catch (Exception ex) {
					findViewById(R.id.layDistanciaPassageiro).setVisibility(View.GONE);
				}
			}
			// The same metre value is passed for both arguments. The coordinates then go to the
			// inherited calcularDistancia.
			apresentarDistancia(distanciaMetros, distanciaMetros);
			calcularDistancia(lat, lng);
		}
	}

	public void onPause() {
		super.onPause();
		// Pairs with addClientReceiver in onResume, so callbacks arrive only while the screen is
		// in the foreground.
		mc.removeClientReceiver(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// When loggedOut is set, the screen closes on resume instead of re-registering.
		if (loggedOut) {
			finish();
		} else {
			ManagerUtil.unlockPhone(getWindow());
			mc.addClientReceiver(this);
		}
	}

	public void notificationCallback(Object notificacao) {

	}

	/**
	 * Rejection only records the ride ID in the local reject list and closes the screen; no
	 * request is sent here.
	 */
	private void rejeitarCorrida() {
		RejeitarListSetupObj rejeitarObj = RejeitarListSetupObj.getInstance();
		rejeitarObj.addSolicitacaoID(this, getCorridaID());
		finish();
	}

	/**
	 * Loads the configuration, driver and solicitation state, then fills the request with the ride
	 * ID, the server registration ID, the driver ID and the app version. The corporate flag is
	 * saved before the request is sent.
	 */
	protected void aceitarCorrida() {

		ConfiguracaoObj configObj = ConfiguracaoObj.carregar(this);
		TaxiSetupObj taxiObj = TaxiSetupObj.carregar(this);
		SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(this);

		AceitarCorridaObj obj = new AceitarCorridaObj();
		String solicitacaoAceita = getCorridaID();
		obj.setId(solicitacaoAceita);
		obj.setUser_id(configObj.getRegistroServidor().getRegistrationID());
		obj.setTaxista_id(taxiObj.getTaxistaID());
		obj.setVersao(ManagerUtil.getAppVersion(this));

		// When the available ride is null, this reads the pending ride. Scheduled rides never get
		// here because their sliders are always hidden.
		Boolean ticket = corridaEscolhidaDisponivel != null ?
							corridaEscolhidaDisponivel.isPedido_via_ticket() : corridaEscolhidaPendente.isPedido_via_ticket();

		Boolean voucher = corridaEscolhidaDisponivel != null ?
							corridaEscolhidaDisponivel.isPedido_via_voucher() : corridaEscolhidaPendente.isPedido_via_voucher();

		// A ride counts as corporate if it was ordered by ticket or by voucher.
		solObj.setCorridaCoorporativa(ticket || voucher);
		solObj.salvar(this);

		aceitarService.enviar(obj);
	}

	protected void onPostAceitarCorrida(String msgErro, Serializable json) {

		// Closes the screen whatever the outcome, posting through the handler so that finish runs
		// on the main thread.
		handler.post( new Runnable() {
            public void run() {
                finish();
            }
        });
	}

	/**
	 * This ID is used for the order label, the reject list and the accept request.
	 */
	protected String getCorridaID() {
		return tipoCorrida == TipoCorridaEnum.DISPONIVEIS ? corridaEscolhidaDisponivel.getId() :
			tipoCorrida == TipoCorridaEnum.PENDENTES ? corridaEscolhidaPendente.getId() :
					corridaEscolhidaProgramada.getId();
	}
}

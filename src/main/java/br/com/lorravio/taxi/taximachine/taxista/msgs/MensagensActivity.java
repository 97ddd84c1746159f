/*
 * Shows one conversation received in the intent as a scrolling list of message bubbles with date
 * separators, and lets the driver send text, pick a canned message, or page back to older
 * messages. Three services are created lazily, each with a callback that posts to the UI handler
 * and renders replies through atualizarTela. That method keeps the shared indices primeiroIndice
 * and ultimoIndice, which decide whether a message is prepended, appended or skipped. Latest
 * messages are fetched on each resume and on every push for this conversation while the activity
 * is registered as a receiver. When voice is on, an incoming message can be read aloud with
 * TextToSpeech.
 */
package br.com.lorravio.taxi.taximachine.taxista.msgs;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.ServicesMapControllerActivity;
import br.com.lorravio.taxi.taximachine.obj.GCM.IChatReceiver;
import br.com.lorravio.taxi.taximachine.obj.GCM.PushObjFactory;
import br.com.lorravio.taxi.taximachine.obj.GCM.PushPayloadObj;
import br.com.lorravio.taxi.taximachine.obj.enumerator.TipoMensagemEnum;
import br.com.lorravio.taxi.taximachine.obj.json.ListaAnterioresObj;
import br.com.lorravio.taxi.taximachine.obj.json.ListaConversasObj;
import br.com.lorravio.taxi.taximachine.obj.json.ListaMensagensObj;
import br.com.lorravio.taxi.taximachine.obj.json.MensagemJson;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.MessageVoiceSetupObj;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.servico.mensageria.EnviaMensagemService;
import br.com.lorravio.taxi.taximachine.servico.mensageria.ListaAnterioresService;
import br.com.lorravio.taxi.taximachine.servico.mensageria.ListaMensagensService;
import br.com.lorravio.taxi.taximachine.util.ManagerUtil;
import br.com.lorravio.taxi.taximachine.util.Util;
import br.com.lorravio.taxi.taximachine.util.tts.TextToSpeechInitializer;
import br.com.lorravio.taxi.taximachine.util.tts.TextToSpeechStartupListener;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class MensagensActivity extends ServicesMapControllerActivity implements IChatReceiver, TextToSpeechStartupListener {

	private static final int TTS_INTENT_CODE = 1234;
	/**
	 * Package used both to pick the TTS engine at initialization and to build the store page
	 * opened by the install dialog.
	 */
	private static final String TTS_PACKAGE_NAME = "com.google.android.tts";

	private Button backButton;
	private TextView txtTituloLeft;
	private TextView txtTituloCenter;
	private EditText edtMensagem;
	private TextView txtMensagem;
	private ListaConversasObj.Conversa conversaObj;
	private LayoutInflater mInflater;
	private ViewGroup layMensagens;
	private ScrollView scrollMensagens;
	/**
	 * Highest message sequence rendered so far; -1 means nothing has been loaded, so the first
	 * fetch asks from -1 and shows progress.
	 */
	private int ultimoIndice = -1;
	/**
	 * Lowest sequence rendered; MAX_VALUE until the first message arrives, so any real sequence is
	 * smaller.
	 */
	private int primeiroIndice = Integer.MAX_VALUE;
	/**
	 * True when the screen was opened from a push or a push for this conversation arrived; the
	 * next render that gets this far clears it and plays the alert.
	 */
	private boolean popping = false;

	private ImageView imgReaderConf;
	private ImageView imgMsgPadrao;
	private ImageView imgSend;

	private View btnMensagensMaisAntigasView;
	/**
	 * Separator for the earliest date shown; its tag holds the message whose date it represents,
	 * and it sits at child index 1 when replaced.
	 */
	private View viewPrimeiraDataMsg;
	/**
	 * Bubble of the last locally sent message, kept so the send reply can stamp its time or hide
	 * it.
	 */
	private View viewBalaoEnvioMsg;
	/**
	 * Last bubble appended at the end; its tag gives the date used to decide whether the next
	 * message needs a new separator.
	 */
	private View viewUltimoBalao;

	private EnviaMensagemService enviarMsgService;
	private ListaAnterioresService listaMsgsAnterioresService;
	private ListaMensagensService listaMsgsService;
	private MessageVoiceSetupObj voiceConfig;

	private TextToSpeech tts = null;
	/**
	 * Text of the newest incoming message in the current render, or bubble text on tap; reset at
	 * the start of each render.
	 */
	private String textoTTS = null;
	private ArrayAdapter<String> adapterMensagemPadrao = null;
	private TextToSpeechInitializer ttsInit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.mensagens_taxista);
	}

	@Override
	protected void inicializarView() {
		super.inicializarView();

		// Without a conversation the activity ends before any view is wired, so voiceConfig stays
		// null, which onStart checks.
		conversaObj = (ListaConversasObj.Conversa)getIntent().getSerializableExtra(Util.INTENT_PARAM);
		if (conversaObj == null) {
			// voltar para tela anterior
			finish();
			return;
		}
		
		ConfiguracaoTaxistaSetupObj taxiSetup = ConfiguracaoTaxistaSetupObj.carregar(this);
		View v = findViewById(R.id.layMensagem);
		v.setVisibility(View.VISIBLE);
		// The compose bar is hidden only for group conversations when the driver may not send
		// general messages.
		if (!taxiSetup.taxistaPodeEnviarMsgGeral() && conversaObj.isGrupo()) {
			v.setVisibility(View.GONE);
		}

		voiceConfig = MessageVoiceSetupObj.carregar(this);
		imgReaderConf = (ImageView)findViewById(R.id.imgReaderConf);
		// Voice reading is offered only from Ice Cream Sandwich on; older devices lose the toggle.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			imgReaderConf.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
			imgReaderConf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A live tts means voice is on, so a tap turns it off; otherwise it starts an
					// engine and waits for the init callbacks.
					if(MensagensActivity.this.tts!= null) {
						desligarVoz();
					} else{
						initializeTTS();
					}
				}
			});
		} else {
			imgReaderConf.setVisibility(View.GONE);
		}

		imgMsgPadrao = (ImageView)findViewById(R.id.imgMsgPadrao);
		imgMsgPadrao.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
		imgMsgPadrao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] msgArray = getResources().getStringArray(R.array.central_msg_array);
				adapterMensagemPadrao = new ArrayAdapter<String>(MensagensActivity.this, 
						android.R.layout.simple_dropdown_item_1line, msgArray);
				mostrarMensagensPadrao();
			}

			private void mostrarMensagensPadrao() {
				AlertDialog.Builder builder = new AlertDialog.Builder(MensagensActivity.this);
				builder.setTitle(R.string.escolha_msg_sms)
				.setCancelable(true)
				.setSingleChoiceItems(adapterMensagemPadrao, -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Choosing a canned message fills the box and clicks send, so it goes
						// through the same validation and sending path as typed text.
						String msg = adapterMensagemPadrao.getItem(which);
						edtMensagem.setText(msg);
						imgSend.performClick();
						dialog.dismiss();
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			}

		});

		imgSend = (ImageView)findViewById(R.id.imgSend);
		imgSend.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
		imgSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ( validar() ) {
					enviarMensagem();
				}
			}
		});

		// caixa onde sera digitada a msg
		edtMensagem = (EditText)findViewById(R.id.edtMensagem);

		// layout para colocar as mensagens
		layMensagens = (ViewGroup)findViewById(R.id.layMensagens);
		scrollMensagens = (ScrollView)findViewById(R.id.scrMensagens);

		// **********************************
		// HEADER - titulo
		// **********************************
		backButton = (Button) findViewById(R.id.btnBackHeader);
		backButton.setVisibility(View.VISIBLE);
		backButton.setText(R.string.voltar);
		backButton.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});

		txtTituloLeft = (TextView) findViewById(R.id.txtHeaderLeft);
		txtTituloLeft.setText(conversaObj.assunto);
		txtTituloCenter = (TextView) findViewById(R.id.txtHeaderCenter);
		txtTituloCenter.setText(conversaObj.assunto);
		// The activity is registered as a layout listener on the centered title, but
		// onGlobalLayout does nothing.
		txtTituloCenter.getViewTreeObserver().addOnGlobalLayoutListener(this);

		txtMensagem = (TextView)findViewById(R.id.txtMensagem);
		txtMensagem.setText(R.string.nenhumamensagem);
		txtMensagem.setVisibility(View.GONE);

		btnMensagensMaisAntigasView = findViewById(R.id.btnMensagensMaisAntigas);
		btnMensagensMaisAntigasView.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
		btnMensagensMaisAntigasView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				carregarMensagensAntigas();
			}
		});

		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public void onStart() {
		super.onStart();

		// esconde o teclado
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				ManagerUtil.hideSoftKeyboard(getWindow());

			}
		}, 300);

		// Also covers an activity finished early in inicializarView, where voiceConfig was never
		// loaded.
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH
				|| voiceConfig == null) {
			return;
		}
		
		if ( voiceConfig.isAtivo() ) {
			imgReaderConf.setImageResource(R.drawable.msgsvoiceon);
			initializeTTS();
		} else {
			imgReaderConf.setImageResource(R.drawable.msgsvoiceoff);
		}

	}

	private void carregarMensagensAntigas() {

		// The service and its callback are built once and reused for every page of older messages.
		if ( listaMsgsAnterioresService == null ) {

			listaMsgsAnterioresService = new ListaAnterioresService(this, 
					new ICallback() {

				@Override
				public void callback(final String msgErro, final Serializable resposta) {

					handler.post(new Runnable() {

						@Override
						public void run() {

							boolean erro = true;

							if (resposta != null) {

								ListaAnterioresObj obj = (ListaAnterioresObj)resposta;
								if ( obj.isSuccess() ) {
									erro = false;
									// Sorted in MensagemJson's natural order before rendering,
									// because the prepend logic depends on the order messages
									// arrive in.
									Arrays.sort(obj.getResponse());
									atualizarTela(obj.getResponse());
								}
							}

							if ( erro && !Util.ehVazio(msgErro) ) {

								// exibe mensagem de erro
								Util.showMessageAviso(MensagensActivity.this, msgErro);

							}

						}
					});

				}

			});
		}

		final ListaAnterioresObj obj = new ListaAnterioresObj();
		obj.setConversa_id(conversaObj.id);
		obj.setTaxista_id(taxiObj.getTaxistaID());
		// The server is told the lowest sequence on screen so it returns messages before it.
		obj.setPrimeira( String.valueOf(primeiroIndice) );
		listaMsgsAnterioresService.enviar(obj);

	}

	private void enviarMensagem() {

		if ( enviarMsgService == null ) {

			enviarMsgService = new EnviaMensagemService(this, new ICallback() {

				@Override
				public void callback(final String msgErro, final Serializable resposta) {

					handler.post(new Runnable() {

						@Override
						public void run() {

							boolean atualizarLocal = false;
							boolean erro = true;

							if (resposta != null) {

								ListaMensagensObj obj = (ListaMensagensObj)resposta;
								if ( obj.isSuccess() ) {
									erro = false;

									// verifica se pode atualizar localmente
									if ( obj.getResponse().length == 0 || 
											(obj.getResponse().length == 1 && Util.ehVazio(obj.getResponse()[0].tu)) ) {
										atualizarLocal = true;
									}

									if ( atualizarLocal ) {

										// atualiza a hora do balao
										if ( viewBalaoEnvioMsg != null ) {
											TextView txtHora = (TextView)viewBalaoEnvioMsg.findViewById(R.id.txtHora);
											txtHora.setText(Util.getHoraFormatada(Util.formataDataHoraCorrentes()));
										}

									} else {

										// apaga a mensagem local
										if ( viewBalaoEnvioMsg != null ) {
											viewBalaoEnvioMsg.setVisibility(View.GONE);
										}

										atualizarTela(obj.getResponse());

									}

								}
							}

							// Errors are shown only when the request failed and the service
							// supplied a text.
							if ( erro && !Util.ehVazio(msgErro) ) {

								// exibe mensagem de erro
								Util.showMessageAviso(MensagensActivity.this, msgErro);

							}

						}
					});

				}

			});
		}

		String texto = edtMensagem.getText().toString().trim();

		ListaMensagensObj obj = new ListaMensagensObj();
		obj.setConversa_id(conversaObj.id);
		obj.setTaxista_id(taxiObj.getTaxistaID());
		obj.setTexto(texto);
		// The box is cleared and the local bubble drawn only if the service accepted the request.
		if ( enviarMsgService.enviar(obj) ) {

			// limpa edittext
			edtMensagem.setText("");

			// esconde o teclado
			ManagerUtil.hideSoftKeyboard(this);

			// cria balao msg
			MensagemJson m = new MensagemJson();
			m.eu = true;
			m.dt = Util.formataDataHoraCorrentes();
			// The local bubble takes the next sequence so it is appended: with ultimoIndice 10 it
			// gets "11"; with nothing loaded, -1 gives "0".
			m.sq = String.valueOf(ultimoIndice+1);
			m.tx = texto;
			atualizarTela(m);
		}

	}

	private boolean validar() {

		return !Util.ehVazio(edtMensagem.getText().toString().trim());
	}

	/**
	 * Synchronized so a push-triggered fetch and the resume fetch don't build the service twice.
	 */
	private synchronized void buscarUltimasMensagens(int ultimoIndice) {

		if ( listaMsgsService == null ) {

			listaMsgsService = new ListaMensagensService(this, new ICallback() {

				@Override
				public void callback(final String msgErro, final Serializable resposta) {

					handler.post(new Runnable() {

						@Override
						public void run() {

							boolean erro = true;

							if (resposta != null) {

								ListaMensagensObj obj = (ListaMensagensObj)resposta;
								if ( obj.isSuccess() ) {
									erro = false;
									if ( obj.getResponse().length > 0 ) {
										atualizarTela(obj.getResponse());
									}
								}
							}

							if ( erro && !Util.ehVazio(msgErro) ) {

								// exibe mensagem de erro
								Util.showMessageAviso(MensagensActivity.this, msgErro);

							}

						}
					});

				}

			});
		}

		// chamar o webservice...
		final ListaMensagensObj obj = new ListaMensagensObj();
		obj.setConversa_id(conversaObj.id);
		obj.setTaxista_id(taxiObj.getTaxistaID());
		obj.setUltima(String.valueOf(ultimoIndice));
		// The progress indicator appears only on the first load (ultimoIndice -1), not on later
		// refreshes after pushes.
		listaMsgsService.setShowProgress( ultimoIndice < 0 );
		listaMsgsService.enviar(obj);

	}


	private void atualizarTela(MensagemJson m) {

		MensagemJson[] array = new MensagemJson[1];
		array[0] = m;
		atualizarTela(array);
	}

	/**
	 * Renders a batch into layMensagens, adding date separators, prepending messages older than
	 * primeiroIndice and appending those at or above ultimoIndice; any other sequence is skipped.
	 * It then updates the older-messages button, scroll position and alert.
	 */
	private synchronized void atualizarTela(MensagemJson[] arrayMsgs) {

		textoTTS = null;

		// The empty notice shows only when nothing has been loaded (ultimoIndice -1 or 0) and the
		// batch is empty; a later empty batch just returns.
		if ( ultimoIndice <= 0 && (arrayMsgs == null || arrayMsgs.length == 0) ) {

			// mostra msg, pois nao tem msgs
			txtMensagem.setVisibility(View.VISIBLE);
			scrollMensagens.setVisibility(View.GONE);

		} else {

			txtMensagem.setVisibility(View.GONE);
			scrollMensagens.setVisibility(View.VISIBLE);

			if ( arrayMsgs == null || arrayMsgs.length == 0 ) {
				return;
			}

			String ultimaData = "";
			if ( viewUltimoBalao != null ) {
				ultimaData = ((MensagemJson)viewUltimoBalao.getTag()).getDataStr();
			}

			// Snapshots taken before the loop so the scroll step can tell whether the batch grew
			// the list downward or upward.
			int localPrimeiro = primeiroIndice;
			int localUltimo = ultimoIndice;

			View viewAux;
			int seq;
			View vgUltimo = null;
			boolean balaoNoFim = false;

			for ( MensagemJson m : arrayMsgs ) {

				try {

					// A sequence that is not a number ends the whole render, so the rest of the
					// batch, button and scroll updates are skipped.
					seq = Integer.valueOf(m.sq);

				} catch (Exception e) {

					// pode ser o id enviado antes de la no server
					return;

				}

				// controle da data
				String data = m.getDataStr();
				// A new separator is made only when the date changes from the previous message in
				// this pass or from the last appended bubble.
				if ( !ultimaData.equals(data)) {

					View vd = getChildViewData(m, data);
					boolean addView = true;

					// data da primeira msg
					if ( viewPrimeiraDataMsg != null ) {

						Date d = Util.getDateFromString(((MensagemJson)viewPrimeiraDataMsg.getTag()).dt, 
								"yyyy-MM-dd HH:mm:ss");
						// A date earlier than the first separator replaces it at index 1 instead
						// of being appended.
						if ( m.getData().getTime() < d.getTime() ) {

							// primeira data
							layMensagens.removeView(viewPrimeiraDataMsg);
							viewPrimeiraDataMsg = vd;
							viewPrimeiraDataMsg.setTag(m);
							layMensagens.addView(vd, 1);
							addView = false;

						} else if ( m.getData().getTime() == d.getTime() ) {

							// atualiza o tag
							viewPrimeiraDataMsg.setTag(m);
							addView = false;

						}

					} else {

						// The first separator ever becomes the reference and is appended below.
						viewPrimeiraDataMsg = vd;
						viewPrimeiraDataMsg.setTag(m);

					}

					if ( addView ) {
						layMensagens.addView(vd);
					}

					ultimaData = data;
				}

				// verifica se eh retorno do seu proprio envio de msg
				if ( seq < primeiroIndice && ultimoIndice >= 0 ) {

					primeiroIndice = seq;
					viewAux = getChildViewMessage(m);
					layMensagens.addView(viewAux, 2);

					if ( vgUltimo == null ) {
						vgUltimo = viewAux;
					}

				} else if ( seq >= ultimoIndice ) {

					primeiroIndice = Math.min(primeiroIndice, seq);
					ultimoIndice = seq;
					// nova mensagem
					vgUltimo = getChildViewMessage(m, Util.ehVazio(m.tu));
					layMensagens.addView(vgUltimo);
					balaoNoFim = true;

					// Only messages with a type come from the server, so the local echo of the
					// driver's own text is never queued for speech.
					if ( !Util.ehVazio(m.tu) ) {
						// nao eh mensagem local
						textoTTS = m.tx;
					}

				}

			}

			// seta a ultima view de balao, se entrou um balao no fim
			if ( balaoNoFim ) {
				viewUltimoBalao = vgUltimo;
				viewUltimoBalao.setTag(arrayMsgs[arrayMsgs.length-1]);
			}

			// A single message without a type is the local send, so its bubble is remembered for
			// the send reply.
			if ( arrayMsgs.length == 1 && Util.ehVazio(arrayMsgs[0].tu) ) {
				viewBalaoEnvioMsg = vgUltimo;
				viewBalaoEnvioMsg.setTag(arrayMsgs[arrayMsgs.length-1]);
			}

			// Older messages exist only while the lowest sequence is above 1.
			if ( primeiroIndice > 1 ) {
				btnMensagensMaisAntigasView.setVisibility(View.VISIBLE);
			} else {
				btnMensagensMaisAntigasView.setVisibility(View.GONE);
			}

			// ajustar scroll
			if ( ultimoIndice > localUltimo ) {

				handler.post(new Runnable() {
					@Override
					public void run() {
						scrollMensagens.fullScroll(View.FOCUS_DOWN);
					}
				});

			} else if ( primeiroIndice < localPrimeiro ) {

				handler.post(new Runnable() {
					@Override
					public void run() {
						scrollMensagens.fullScroll(View.FOCUS_UP);
					}
				});

			}

			// A speakable text with a live engine is spoken only if voice is active and the engine
			// is idle; with no text or no engine the alert sound plays instead.
			if ( popping ) {
				popping = false;
				if ( textoTTS != null && tts != null ) {
					if ( voiceConfig.isAtivo() ) {
						if ( tts != null && !tts.isSpeaking() && textoTTS != null ) {
							tts.speak(textoTTS, TextToSpeech.QUEUE_ADD, null);
						}
					}
				} else {
					ManagerUtil.blimblom();
				}
			}
		}
	}

	private View getChildViewData(MensagemJson msg, String data) {

		View vg = mInflater.inflate(R.layout.mensagens_data, null, false);

		// data
		TextView txtData = (TextView)vg.findViewById(R.id.txtData);
		txtData.setText(data);

		return vg;
	}

	private View getChildViewMessage(MensagemJson msg) {
		return getChildViewMessage(msg, false);
	}

	private View getChildViewMessage(MensagemJson msg, boolean ehMsgLocal) {

		View vg;
		// Own messages use a different layout; others also show the sender type derived from tu
		// and the author.
		if ( msg.eu ) {

			// mensagem propria
			vg = mInflater.inflate(R.layout.mensagens_meu_texto, null, false);

		} else {

			// mensagem de outro
			vg = mInflater.inflate(R.layout.mensagens_outro_texto, null, false);

			// tipo
			TextView txtTipo = (TextView)vg.findViewById(R.id.txtTipo);
			txtTipo.setText(TipoMensagemEnum.getStringFromID(msg.tu));

			TextView txtAutor = (TextView)vg.findViewById(R.id.txtAutor);
			txtAutor.setText(msg.au);

		}

		// conteudo da msg
		TextView txtMsg = (TextView)vg.findViewById(R.id.txtMensagem);
		txtMsg.setText(msg.tx);

		// data
		TextView txtHora = (TextView)vg.findViewById(R.id.txtHora);

		// se eh mensagem local, ainda nao foi carregado a hora
		if ( ehMsgLocal ) {
			txtHora.setText(R.string.enviando);
		} else {
			txtHora.setText(Util.getHoraFormatada(msg.dt));
		}
		
		View bubble = vg.findViewById(R.id.layBubble);
		// The text is stored on the bubble so a tap can read it aloud without holding the message
		// object.
		bubble.setTag(msg.tx);
		bubble.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ( voiceConfig.isAtivo() ) {
					if ( tts != null && !tts.isSpeaking() ) {
						textoTTS = (String)v.getTag();
						ManagerUtil.prepareVolume();
						if ( textoTTS != null ) {
							tts.speak(textoTTS, TextToSpeech.QUEUE_ADD, null);
						}
					}
				}
			}
		});

		return vg;
	}

	@Override
	public void onStop() {
		super.onStop();
		// The engine is shut down but the reference stays set, so a later start with voice active
		// creates a new one and onSuccessfulInit replaces the old one.
		if ( tts != null ) {
			try {
				tts.shutdown();
			} catch (Exception e) {
				// Tudo bem, ja deve ter sido parado..
			}
		}
	}

	@Override
	public void onPause() {

		super.onPause();
		// Progress dialogs are hidden and push delivery stops while the screen is not in front.
		if ( enviarMsgService != null ) {
			enviarMsgService.hideProgress();
		}
		if ( listaMsgsAnterioresService != null ) {
			listaMsgsAnterioresService.hideProgress();
		}
		if ( listaMsgsService != null ) {
			listaMsgsService.hideProgress();
		}
		if ( mc != null ) {
			mc.removeClientReceiver(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The push flag is read again on every resume, so an intent opened from a push plays the
		// alert after the fetch.
		popping = getIntent().getBooleanExtra(Util.INTENT_PUSH, false);
		// Resuming asks only for messages after the last one shown; -1 fetches from the start.
		buscarUltimasMensagens(ultimoIndice);

		ManagerUtil.unlockPhone(getWindow());

		if ( mc != null ) {
			mc.addClientReceiver(this);
		}

	}

	@Override
	public void notificationCallback(Object payload) {
		// Only chat-message pushes for this same conversation trigger a refresh.
		if ( payload instanceof PushPayloadObj ) {
			PushPayloadObj obj = (PushPayloadObj)payload;
			if ( PushObjFactory.isTXMWAMessagePush(obj) ) {
				if ( conversaObj.id.equals(obj.getConversaId()) ) {
					popping = true;
					handler.post(new Runnable() {

						@Override
						public void run() {
							try {
								buscarUltimasMensagens(ultimoIndice);
							} catch (Exception e) {
							}
						}
					});
				}
			}
		}
	}

	@Override
	public void onGlobalLayout() {
	}
	
	/**
	 * Persists voice as off, so onStart won't restart the engine.
	 */
	protected void desligarVoz() {
		voiceConfig.setAtivo(false);
		voiceConfig.salvar(this);
		imgReaderConf.setImageResource(R.drawable.msgsvoiceoff);
		try {
			if (tts != null)
				tts.shutdown();
		} catch (Exception e) {
			// Esta ok.. ja foi desativado..
		}
		// Nulling the engine makes the toggle start a fresh one on the next tap.
		tts = null;
	}

	private void initializeTTS() {
		// Starts the engine asynchronously with the device locale; the outcome arrives in
		// onSuccessfulInit or one of the failure callbacks.
		ttsInit = new TextToSpeechInitializer(this, Locale.getDefault(), TTS_PACKAGE_NAME, this);
	}
	
	private void mostrarMensagemInstalacaoTTS(String prefixoTexto) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.aviso);
		// A null prefix leaves only the install prompt after the line break.
		builder.setMessage((prefixoTexto == null ? "" : prefixoTexto) + "\n" + getResources().getString(R.string.voiceMessage));
		builder.setCancelable(true);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Open the Market to where it says you can download the app from
				try {
					// If no app handles the store scheme, the same page is opened on the web.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + TTS_PACKAGE_NAME)));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + TTS_PACKAGE_NAME)));
				}
			}
		});
		builder.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	@Override
	public void onSuccessfulInit(TextToSpeech tts) {
		if (this.tts != null && this.tts != tts)
			this.tts.shutdown(); // outro motor ja iniciado (toque na voz durante a iniciacao)
		this.tts = tts;
		imgReaderConf.setImageResource(R.drawable.msgsvoiceon);
		// Voice is marked active and saved only once an engine is ready.
		voiceConfig.setAtivo(true);
		voiceConfig.salvar(this);
	}

	private DialogInterface.OnClickListener makeOnClickInstallDialogListener() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Accepting asks the initializer to install the missing language data.
				ttsInit.installLanguageData();
			}
		};
	}
	
	private DialogInterface.OnClickListener makeOnFailedToInitHandler() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				desligarVoz();
			}
		};
	}

	@Override
	public void onRequireLanguageData() {
		DialogInterface.OnClickListener onClickOk = makeOnClickInstallDialogListener();
		// Declining the language install turns voice off and saves that choice.
		DialogInterface.OnClickListener onClickCancel = makeOnFailedToInitHandler();

		AlertDialog a = new AlertDialog.Builder(this)
		.setTitle(R.string.mensagem)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setMessage(R.string.choosePTLanguage)
		.setPositiveButton(R.string.sim, onClickOk)
		.setNegativeButton(R.string.nao, onClickCancel)
		.create();
		a.show();
	}

	@Override
	public void onFailedToInit() {
		// Voice is turned off before the install prompt, so the toggle shows off even if the
		// driver declines.
		desligarVoz();
		mostrarMensagemInstalacaoTTS(null);
	}

	@Override
	public void onLanguageNotSupported() {
		desligarVoz();
		mostrarMensagemInstalacaoTTS(getResources().getString(R.string.voiceMessageNoLanguage));
	}
}

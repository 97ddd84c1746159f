package br.com.lorravio.taxi.taximachine.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;

import br.com.lorravio.taxi.taximachine.TesteBase;

/** J39: os alertas do polling (corrida disponivel, pendente, mudanca de area) tocam no volume proporcional ao da campainha. */
public class ManagerUtilTest extends TesteBase {

    @Test
    public void volumeDoAlerta_segueOVolumeDaCampainha() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The sound must be prepared before any of the volume calls.
        ManagerUtil.prepareFXSound(app);

        // A ring volume at maximum must give the maximum media volume.
        audio.setStreamVolume(AudioManager.STREAM_RING, audio.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), ManagerUtil.prepareVolume());
    }

    @Test
    public void botaoDuranteOToqueRepetido_volumeDoUsuarioVolta() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        ManagerUtil.prepareFXSound(app);
        // The user's own media volume, which must be restored at the end.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);

        ManagerUtil.prepareVolume(true); // o toque da corrida, na sua thread, eleva o volume
        ManagerUtil.clickOn();           // o taxista toca um botao enquanto o som toca
        ManagerUtil.returnNormalVolume(); // fim do toque
        // Even with a click during the raised volume, returning restores the user's 3, not the
        // raised level.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}

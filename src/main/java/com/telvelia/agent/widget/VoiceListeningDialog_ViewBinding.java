/*
 * Connects VoiceListeningDialog's four view fields and its stop-button click handler to views
 * found under a source view, and undoes that on unbind. The one-argument constructor uses the
 * dialog window's decor view as the source. Every lookup is required, so a missing or wrongly
 * typed view fails at bind time instead of leaving a null field.
 */
package com.telvelia.agent.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telvelia.agent.R;

public class VoiceListeningDialog_ViewBinding implements Unbinder {
    private VoiceListeningDialog target;

    private View stopButtonView;

    public VoiceListeningDialog_ViewBinding(VoiceListeningDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    public VoiceListeningDialog_ViewBinding(final VoiceListeningDialog target, View source) {
        this.target = target;

        target.voiceListeningIcon = Utils.findRequiredViewAsType(source, R.id.voice_listening_icon, "field 'voiceListeningIcon'", ImageView.class);
        target.voiceWaveView = Utils.findRequiredViewAsType(source, R.id.voice_listening_wave_view, "field 'voiceWaveView'", VoiceWaveView.class);
        stopButtonView = Utils.findRequiredView(source, R.id.stopButton, "field 'stopButton' and method 'onClick'");
        target.stopButton = Utils.castView(stopButtonView, R.id.stopButton, "field 'stopButton'", AppCompatButton.class);

        // The debouncing listener ignores repeat clicks that arrive in quick succession, so a
        // double tap reaches onClick once.
        stopButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        target.listeningText = Utils.findRequiredViewAsType(source, R.id.voice_listening_text, "field 'listeningText'", TextView.class);
    }

    @Override
    public void unbind() {
        // A second unbind throws, because the first one clears target. The fields and the click
        // listener are then released, so the views no longer point back to the dialog.
        VoiceListeningDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.voiceListeningIcon = null;
        target.voiceWaveView = null;
        target.stopButton = null;
        target.listeningText = null;

        stopButtonView.setOnClickListener(null);
        stopButtonView = null;
    }
}

/*
 * Attaches a Visualizer to a player's audio session and draws what it captures through a list of
 * renderers. The capture callbacks store the newest waveform and FFT arrays and invalidate the
 * view. onDraw then wraps whichever arrays exist and passes them to every renderer in order. The
 * enabled flag is kept apart from the Visualizer so that it carries over to a newly linked
 * session.
 */
package com.brabelor.musiclib.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import unnamed.SpectrumData;
import unnamed.VisualizerRenderer;
import unnamed.WaveformData;

/**
 * Draws the playing audio through its renderers. link attaches a Visualizer to the player's audio
 * session; each waveform or FFT capture is kept and the view redrawn.
 */
public class VisualizerView extends View {

    /**
     * Replaced by reference on each capture; each is null until its first capture arrives.
     */
    private byte[] waveform;
    private byte[] fft;
    /**
     * Reused on every draw to hold the view bounds, so onDraw allocates no new Rect.
     */
    private Rect rect = new Rect();
    private Visualizer visualizer;
    /**
     * Remembered so that link can apply it to the new Visualizer.
     */
    private boolean visualizerEnabled = true;
    private ArrayList<VisualizerRenderer> renderers = new ArrayList<VisualizerRenderer>();

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs the RECORD_AUDIO permission; throws when the session cannot be captured.
     */
    public void link(MediaPlayer player) {
        if (visualizer != null) {
            // Releases the previous session before attaching to another player.
            visualizer.release();
        }
        visualizer = new Visualizer(player.getAudioSessionId());
        // Index 1 of the range is the largest capture size.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                waveform = bytes;
                invalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                fft = bytes;
                invalidate();
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, true);
        visualizer.setEnabled(visualizerEnabled);
    }

    public void setVisualizerEnabled(boolean enabled) {
        visualizerEnabled = enabled;
        if (visualizer != null) {
            visualizer.setEnabled(enabled);
        }
    }

    public void addRenderer(VisualizerRenderer renderer) {
        renderers.add(renderer);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rect.set(0, 0, getWidth(), getHeight());
        for (VisualizerRenderer renderer : renderers) {
            // When both arrays are present, each renderer receives both calls, with fresh wrapper
            // objects for each renderer.
            if (waveform != null) {
                renderer.renderWaveform(canvas, new WaveformData(waveform), rect);
            }
            if (fft != null) {
                renderer.renderSpectrum(canvas, new SpectrumData(fft), rect);
            }
        }
    }
}

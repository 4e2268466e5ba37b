/*
 * Base for visualizer renderers. The public render methods make sure a reusable point buffer holds
 * four floats per input byte, then hand the frame to the subclass's draw method, which fills the
 * buffer for Canvas.drawLines.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;

public abstract class VisualizerRenderer {
	
	protected float[] waveformPoints;
	protected float[] spectrumPoints;
	
	public final void renderWaveform(Canvas canvas, WaveformData wfd, Rect rect )
	{
		// The buffer only grows and never shrinks, so it can be longer than the current frame
		// needs.
		if(waveformPoints ==null || waveformPoints.length <(wfd.waveform.length *4))
		{
			waveformPoints = new float[wfd.waveform.length*4];
		}
		drawWaveform(canvas,wfd,rect);		
	}
	
	public final void renderSpectrum(Canvas canvas, SpectrumData wfd, Rect rect )
	{
		if(spectrumPoints ==null || spectrumPoints.length <(wfd.spectrum.length *4))
		{
			spectrumPoints = new float[wfd.spectrum.length*4];
		}
		drawSpectrum(canvas,wfd,rect);
		
	}
	public abstract void drawWaveform(Canvas canvas, WaveformData wfd, Rect rect );
	public abstract void drawSpectrum(Canvas canvas, SpectrumData wfd, Rect rect );


}

/*
 * Draws a spectrum as vertical bars, one for every step-th FFT pair. Each bar is twice its decibel
 * magnitude minus ten pixels tall, hanging from the top when inverted and rising from the bottom
 * otherwise.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class FftLineRenderer extends VisualizerRenderer {

	private Paint paint;
	private int step;
	private boolean inverted;
	
	public FftLineRenderer(int step, Paint paint, boolean inverted) {
		super();
		this.step = step;
		this.paint = paint;	
		this.inverted = inverted;	
	}

	@Override
	public void drawSpectrum(Canvas canvas, SpectrumData specData, Rect rect) {
		for ( int i = 0; i < (specData.spectrum.length / step); i++ )
		{
			// Bar x is step*i*4 pixels and is not scaled to the rect: step 2 and bar 3 give x 24.
			spectrumPoints[i* 4 ]= step*i *4;			
			spectrumPoints[i*4  + 2 ]= step*i*4;
			 
			byte rfk = specData.spectrum[step*i];
			byte ifk = specData.spectrum[step*i + 1];    				
    		float magnitude = (rfk * rfk + ifk * ifk)  ;
    		// With re 3 and im 4, the magnitude is 25 and 10·log10 gives 13.97, truncated to 13,
    		// so the bar is 16 px.
    		int dbValue = (int) (10 * Math.log10(magnitude));
    		if(inverted)
    		{
    			spectrumPoints[i*4  +1 ]=0; 
    			spectrumPoints[i*4 +3]= (dbValue*2-10);
    		}
    		else
    		{
    			spectrumPoints[i*4  +1 ]= rect.height(); 
    			spectrumPoints[i*4 +3]= rect.height()-(dbValue*2-10);
    		}
			
		}

		canvas.drawLines(spectrumPoints, paint);
		
	}

	@Override
	public void drawWaveform(Canvas canvas, WaveformData waveformData, Rect rect) {
		
	}



}

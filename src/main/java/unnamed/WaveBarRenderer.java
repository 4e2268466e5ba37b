/*
 * Draws a waveform frame as a line trace across the rect and picks its paint by loudness. A frame
 * louder than the decaying peak raises the peak and uses the peak paint. Any other frame uses the
 * quiet paint, which optional colour cycling recolours.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class WaveBarRenderer extends VisualizerRenderer {
	
	private Paint quietPaint;
	private Paint peakPaint;
	private boolean colorCycle;
	private float peakLevel = 0;
	private float colorPhase = 0;
	
	
	public WaveBarRenderer(Paint quietPaint,Paint peakPaint)
	{
		this(quietPaint, peakPaint,false);
	}
	
	public WaveBarRenderer(Paint quietPaint,Paint peakPaint,boolean colorCycle) 
	{
		this.quietPaint = quietPaint;
		this.peakPaint = peakPaint;				
		this.colorCycle = colorCycle;			
				
	}

	@Override
	public void drawWaveform(Canvas canvas, WaveformData data, Rect rect) {
		if(colorCycle)
		{
			cycleColor();
		}
		
		for( int i = 0; i < data.waveform.length-1; i++ )
		{
    		waveformPoints[i*4 ] = rect.width() * i / (data.waveform.length-1);
    		// The sample is recentred as an unsigned byte and scaled to a third of the height
    		// around the middle.
    		waveformPoints[i*4 +1] = rect.height() / 2 + (((byte) (data.waveform[i] + 128)) * ( rect.height() / 3) / 128);
    		waveformPoints[i*4 +2]=rect.width() * (i + 1) / (data.waveform.length-1);
    		waveformPoints[i*4 +3]=rect.height() / 2  + (((byte) (data.waveform[i + 1] + 128)) * (rect.height() /3) / 128);
		}
		float sum = 0;
		for( int i = 0; i < data.waveform.length-1; i++ )
		{
			sum+= Math.abs(data.waveform[i]);
		}
		// For normalised loudness, 1024 samples averaging magnitude 64 give about 64 × 1023 / (128
		// × 1024) ≈ 0.5.
		float norm = sum / (128 * data.waveform.length);
		
		if (norm > peakLevel)
		{
		
			peakLevel = norm;
			canvas.drawLines(waveformPoints, peakPaint);
			
		}
		else
		{
			// Each quiet frame lowers the peak by 1%, so a peak of 0.5 halves in about 69 frames.
			peakLevel*=.99;
			canvas.drawLines(waveformPoints, quietPaint);
		}
		
	}


	@Override
	public void drawSpectrum(Canvas canvas, SpectrumData data, Rect rect) {
		
	}
	
    private void cycleColor()
	{
		int r= (int) Math.floor ( 128*(Math.sin(colorPhase)+1.0));	
		int g= (int) Math.floor ( 128*(Math.sin(colorPhase+1)+1.0));
		int b= (int) Math.floor ( 128*(Math.sin(colorPhase+7)+1.0));
		
		quietPaint.setColor(Color.argb(128, r, g, b));	
		
		colorPhase+=0.03;
		
	}

}

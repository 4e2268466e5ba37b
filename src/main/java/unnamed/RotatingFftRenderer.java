/*
 * Draws a spectrum as radial spokes around a spinning, pulsing circle. Each step-th FFT pair
 * becomes one spoke: its bin position sets the angle, and its loudness pushes the inner and outer
 * ends apart. Both ends go through projectPoint. Each frame advances a pulse phase and a rotation,
 * with optional colour cycling of the shared Paint.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class RotatingFftRenderer extends VisualizerRenderer {	
	
	float phaseA = 0 ;
	float blend = 0.4f;
	float rotation = 0;
	float radiusRatio = 0.4f;
	private Paint paint;
	private int step;
	private boolean colorCycle;
	private float colorPhase=0;
	
	public RotatingFftRenderer(Paint paint, int step) {
		this(paint,step,false);
	}
	
	public RotatingFftRenderer(Paint paint, int step,boolean colorCycle) 
	{
		this.paint = paint;
		this.step = step;			
		this.colorCycle = colorCycle;
				
	}

	@Override
	public void drawWaveform(Canvas canvas, WaveformData data, Rect rect) {
		
	}
	
	private float[] projectPoint(float[] point ,  Rect rect)
	{
		double cx = rect.width()/2;
		double cy = rect.height()/2;
		double theta = point[0] * 2 * Math.PI;
    	double radius = (rect.width()/2) *(1 - radiusRatio) + radiusRatio * point[1]/2;
    	double damped = radius * (1 - blend + blend *1 *(1 + Math.sin(phaseA)  )/2);
    	double x = cx + Math.sin(theta + rotation) * damped ;
    	double y = cy + Math.cos(theta + rotation) * damped; 
    	return new float[]{(float) x,(float) y};
		
	}

	@Override
	public void drawSpectrum(Canvas canvas, SpectrumData specData, Rect rect) {
		
		if(colorCycle)
		{
			cycleColor();
		}
				
		for ( int i = 0; i < (specData.spectrum.length / step); i++ )
		{
			 				
			byte rfk = specData.spectrum[step*i];
			byte ifk = specData.spectrum[step*i + 1];    				
    		float magnitude = (rfk * rfk + ifk * ifk)  ;
    		// Clamping the magnitude to at least 1 makes silent bins give 0 rather than negative
    		// infinity; re 3 and im 4 give 75 × log10 25 ≈ 104.8.
    		float dbValue = 75 * (float) Math.log10(Math.max(magnitude, 1));
    		
    		// The inner end uses height/2 − dbValue/4 and the outer end height/2 + dbValue. With
    		// height 400 and 104.8 they get p[1] 173.8 and 304.8, so a louder bin draws a longer
    		// spoke.
    		float[] p = new float[] {step * i / (float) (specData.spectrum.length - 1), rect.height() / 2 - dbValue / 4f };   	
			float[] xy1 = projectPoint(p, rect);
			spectrumPoints[i*4 ]=xy1[0];
			spectrumPoints[i*4 + 1] = xy1[1];
			p = new float[] { step * i / (float) (specData.spectrum.length - 1),rect.height() / 2 + 1f * dbValue};
			xy1 = projectPoint(p, rect);
			spectrumPoints[i*4 + 2] = xy1[0];
			spectrumPoints[i*4 + 3] = xy1[1];    			
		}	
		canvas.drawLines(spectrumPoints, paint);
		phaseA += 0.13;
    	rotation += 0.28;
	}

	private void cycleColor()
	{
		int r= (int) Math.floor ( 128*(Math.sin(colorPhase)+1.0));	
		int g= (int) Math.floor ( 128*(Math.sin(colorPhase+2)+1.0));
		int b= (int) Math.floor ( 128*(Math.sin(colorPhase+4)+1.0));
		
		paint.setColor(Color.argb(128, r, g, b));	
		
		colorPhase+=0.03;
		
	}
}

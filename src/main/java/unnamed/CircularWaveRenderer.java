/*
 * Draws a waveform frame as a pulsing ring. Each sample's index sets its angle and its value sets
 * its radius. Consecutive samples are joined into segments in the inherited buffer and drawn in
 * one call. A per-frame phase makes the ring swell and shrink.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class CircularWaveRenderer extends VisualizerRenderer {

	float phase = 0;
	float blend = 0.33f;		
	private Paint paint;
	private boolean colorCycle;
	private float colorPhase=0;
	
	public CircularWaveRenderer(Paint paint)
	{
		this(paint,false);
			
	}
	
	public CircularWaveRenderer(Paint paint,boolean colorCycle) 
	{
		this.paint = paint;				
		this.colorCycle = colorCycle;				
	}
	
	@Override
	public void drawWaveform(Canvas canvas, WaveformData data, Rect rect) {
		
		if(colorCycle)
		{
			cycleColor();
		}
		
		for ( int i = 0; i < data.waveform.length - 1; i++ )
		{
			// The byte is read as unsigned and recentred, so unsigned 0, 128 and 255 become -128,
			// 0 and 127, and p[1] spans 0 to nearly the full height.
			float[] p = new float[] { i / (float) (data.waveform.length - 1), rect.height() / 2 + (((byte) (data.waveform[i] + 128)) * ((rect.height() / 2)) / 128) };   	
			float[] xy1 = projectPoint(p, rect);
			waveformPoints[i*4 ]=xy1[0];
			waveformPoints[i*4 +1] = xy1[1];
			
			float[] p2 = new float[] { (i+1) / (float) (data.waveform.length - 1), rect.height() / 2 + (((byte) (data.waveform[i+1] + 128)) * ((rect.height() / 2)) / 128) };   	
			float[] xy2 = projectPoint(p2, rect);
			waveformPoints[i*4 +2 ]=xy2[0];
			waveformPoints[i*4 +3] = xy2[1];
		}
		canvas.drawLines(waveformPoints, paint);
		phase+=0.04;
		
	}
	
	private float[] projectPoint(float[] point ,Rect rect)
	{
		double cx = rect.width()/2;
		double cy = rect.height()/2;
		double theta = point[0] * 2 * Math.PI;
    	// With width 400, blend 0.33 and p[1] 200, the radius is 134 + 33 = 167, and at phase 0
    	// the damping scales it by 1.2/2.2 to about 91.
    	double radius2 = (rect.width()/2) * (1 - blend) + blend * point[1]/2;
    	double damped = radius2 * (1.2 + Math.sin(phase)) / 2.2;
    	double x = cx + Math.sin(theta) * damped ;
    	double y = cy + Math.cos(theta) * damped; 
    	return new float[]{(float) x,(float) y};
		
	}

	private void cycleColor()
	{
		int r= (int) Math.floor ( 128*(Math.sin(colorPhase)+1.0));	
		int g= (int) Math.floor ( 128*(Math.sin(colorPhase+2)+1.0));
		int b= (int) Math.floor ( 128*(Math.sin(colorPhase+4)+1.0));
		
		// This recolours the caller's Paint itself, so anything else sharing that Paint changes
		// too.
		paint.setColor(Color.argb(128, r, g, b));	
		
		colorPhase+=0.03;
		
	}

	@Override
	public void drawSpectrum(Canvas canvas, SpectrumData specData, Rect rect) {
		
	}



}

/*
 * Wraps one frame of FFT bytes, keeping the caller's array itself.
 */
package unnamed;

public class SpectrumData {

	public  byte[] spectrum;
	public SpectrumData(byte[] spectrum)
	{
		this.spectrum=spectrum;
		
	}
}

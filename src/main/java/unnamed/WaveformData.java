/*
 * Wraps one frame of waveform bytes, keeping the caller's array itself.
 */
package unnamed;

public class WaveformData {
	
	public byte[] waveform;
	public WaveformData(byte[] waveform)
	{
		this.waveform=waveform;
	}

}

package audiostub;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.SourceDataLine;

/**
 * Part of the sound card stand-in (see SilentMixerProvider): a SourceDataLine that takes the
 * bytes written to it no faster than its format plays them, counts their frames and discards them.
 */
final class SilentSourceLine extends SilentMixerProvider.SilentLineBase implements SourceDataLine {
	private final SilentMixerProvider.SilentMixer mixer;
	private AudioFormat format;
	private int bufferSize;
	private boolean running;
	private long frames;
	private long startMillis;
	private long startFrames;

	SilentSourceLine(SilentMixerProvider.SilentMixer mixer) {
		this.mixer = mixer;
	}

	public Line.Info getLineInfo() {
		return mixer.getSourceLineInfo()[0];
	}

	public void open() {
		open(new AudioFormat(44100, 16, 2, true, false));
	}

	public void open(AudioFormat format) {
		open(format, (int) format.getFrameRate() * format.getFrameSize() / 2);
	}

	public synchronized void open(AudioFormat format, int bufferSize) {
		this.format = format;
		this.bufferSize = bufferSize;
		super.open();
	}

	public synchronized void close() {
		running = false;
		super.close();
	}

	public synchronized void start() {
		running = true;
		startMillis = System.currentTimeMillis();
		startFrames = frames;
	}

	public synchronized void stop() {
		running = false;
	}

	public synchronized boolean isRunning() {
		return running;
	}

	public boolean isActive() {
		return isRunning();
	}

	/** Waits until the frames written so far would have played, less 50 ms of buffer, then drops them. */
	public int write(byte[] bytes, int offset, int length) {
		int count = length / format.getFrameSize();
		long due;
		synchronized (this) {
			if (!running) {
				start();
			}
			frames += count;
			due = startMillis + (long) ((frames - startFrames) * 1000 / format.getFrameRate());
		}
		long wait = due - System.currentTimeMillis() - 50;
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}
		return count * format.getFrameSize();
	}

	/**
	 * Returns at once, unlike Java Sound's drain, which blocks until queued data has played.
	 */
	public void drain() {
	}

	/**
	 * Does nothing, whereas Java Sound's flush discards queued data.
	 */
	public void flush() {
	}

	public AudioFormat getFormat() {
		return format;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	/**
	 * Always reports the whole buffer as free, because write keeps no queue.
	 */
	public int available() {
		return bufferSize;
	}

	public int getFramePosition() {
		return (int) getLongFramePosition();
	}

	public synchronized long getLongFramePosition() {
		return frames;
	}

	public long getMicrosecondPosition() {
		return (long) (getLongFramePosition() * 1000000L / format.getFrameRate());
	}

	public float getLevel() {
		return AudioSystem.NOT_SPECIFIED;
	}
}

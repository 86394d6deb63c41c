package audiostub;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for a sound card, for machines that have none; not part of the game. Java Sound finds
 * it through META-INF/services. Its one mixer hands out SourceDataLines that take the bytes
 * written to them at the pace of their format, count them and discard them.
 */
public class SilentMixerProvider extends MixerProvider {
	static final Mixer.Info INFO = new Mixer.Info("Silent mixer", "audiostub",
			"Takes audio at its pace and discards it", "1.0") {
	};
	private static final SilentMixer MIXER = new SilentMixer();

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info == null || info == INFO) {
			return MIXER;
		}
		throw new IllegalArgumentException("Not this provider's mixer: " + info);
	}

	/** Lines and mixer share the open/close and listener members of Line. */
	abstract static class SilentLineBase implements Line {
		boolean open;

		public void open() {
			open = true;
		}

		public void close() {
			open = false;
		}

		public boolean isOpen() {
			return open;
		}

		public Control[] getControls() {
			return new Control[0];
		}

		public boolean isControlSupported(Control.Type type) {
			return false;
		}

		public Control getControl(Control.Type type) {
			throw new IllegalArgumentException("No controls: " + type);
		}

		public void addLineListener(LineListener listener) {
		}

		public void removeLineListener(LineListener listener) {
		}
	}

	static final class SilentMixer extends SilentLineBase implements Mixer {
		/** Signed PCM of any rate, size and channel count, in either byte order. */
		private static final DataLine.Info SOURCE_INFO = new DataLine.Info(SourceDataLine.class,
				new AudioFormat[] { anyPcm(false), anyPcm(true) }, 0, AudioSystem.NOT_SPECIFIED);
		private final List<SilentSourceLine> lines = new ArrayList<SilentSourceLine>();

		private static AudioFormat anyPcm(boolean bigEndian) {
			int any = AudioSystem.NOT_SPECIFIED;
			return new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, any, any, any, any, any, bigEndian);
		}

		public Mixer.Info getMixerInfo() {
			return INFO;
		}

		public Line.Info getLineInfo() {
			return new Line.Info(Mixer.class);
		}

		public Line.Info[] getSourceLineInfo() {
			return new Line.Info[] { SOURCE_INFO };
		}

		public Line.Info[] getTargetLineInfo() {
			return new Line.Info[0];
		}

		public Line.Info[] getSourceLineInfo(Line.Info info) {
			return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
		}

		public Line.Info[] getTargetLineInfo(Line.Info info) {
			return new Line.Info[0];
		}

		public boolean isLineSupported(Line.Info info) {
			return info.matches(SOURCE_INFO);
		}

		public synchronized Line getLine(Line.Info info) {
			if (!isLineSupported(info)) {
				throw new IllegalArgumentException("Not supported: " + info);
			}
			SilentSourceLine line = new SilentSourceLine(this);
			lines.add(line);
			return line;
		}

		public int getMaxLines(Line.Info info) {
			return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
		}

		/** The lines that are open now. */
		public synchronized Line[] getSourceLines() {
			List<Line> open = new ArrayList<Line>();
			for (SilentSourceLine line : lines) {
				if (line.isOpen()) {
					open.add(line);
				}
			}
			return open.toArray(new Line[0]);
		}

		public Line[] getTargetLines() {
			return new Line[0];
		}

		public void synchronize(Line[] lines, boolean maintainSync) {
			throw new IllegalArgumentException("No synchronization");
		}

		public void unsynchronize(Line[] lines) {
		}

		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
			return false;
		}
	}
}

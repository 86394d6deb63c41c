package wfb;

import javax.microedition.rms.RecordStore;

/**
 * Keeps the settings and the hall of fame in one RecordStore, one int a record. Records are
 * numbered from 1; writing record n first adds the records before it, and a record that does not
 * exist reads as 0.
 */
final class SettingsStore {
	private RecordStore store;
	private int readRecord;
	private int writeRecord;

	void open() {
		try {
			store = RecordStore.openRecordStore("wfb", true);
		} catch (Exception ex) {
		}
	}

	int recordCount() {
		try {
			return store.getNumRecords();
		} catch (Exception ex) {
			return 0;
		}
	}

	void selectRead(int record) {
		readRecord = record;
	}

	int readValue() {
		try {
			byte[] data = store.getRecord(readRecord);
			return (data[0] & 255) << 24 | (data[1] & 255) << 16
					| (data[2] & 255) << 8 | data[3] & 255;
		} catch (Exception ex) {
			return 0;
		}
	}

	void selectWrite(int record) {
		writeRecord = record;
	}

	// Writes value as four bytes, big-endian, at byte offset in the selected record.
	void writeValue(int value, int offset) {
		byte[] data = new byte[offset + 4];
		data[offset] = (byte) (value >> 24);
		data[offset + 1] = (byte) (value >> 16);
		data[offset + 2] = (byte) (value >> 8);
		data[offset + 3] = (byte) value;
		try {
			while (store.getNextRecordID() <= writeRecord) {
				store.addRecord(new byte[4], 0, 4);
			}
			store.setRecord(writeRecord, data, 0, data.length);
		} catch (Exception ex) {
		}
	}
}

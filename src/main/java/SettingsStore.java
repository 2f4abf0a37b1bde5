import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** Хранение настроек приложения в RMS */
public final class SettingsStore {

	/** Имя пользователя */
	public static String userName = "Пользователь";
	/** Интервал между похвалами */
	public static int periodMinutes = 10;
	/** Индекс выбранного интервала */
	public static int intervalIndex = 2;
	/** Типы хвалы */
	public static boolean[] typeSelection;
	/** Вывод через систему событий? */
	public static boolean viewEnabled = true;
	/**  Первый запуск? */
	public static boolean firstRun = true;

	/** Хранилище RMS */
	private static RecordStore store;

	/** Сохранение настроек */
	public static void saveSettings() {
		// Saving works only while the store opened by loadSettings is open. It is closed
		// afterwards, so the next save needs another load.
		if (store != null) {
			byte[] bytes = null;
			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				DataOutputStream output = new DataOutputStream(stream);
				// Write the settings
				output.writeBoolean(firstRun);
				output.writeBoolean(viewEnabled);
				output.writeUTF(userName);
				output.writeInt(intervalIndex);
				output.writeInt(periodMinutes);
				output.writeInt(typeSelection.length);
				for (int i = 0; i < typeSelection.length; i++)
					output.writeBoolean(typeSelection[i]);
				// Close the stream
				output.flush();
				bytes = stream.toByteArray();
				output.close();
				// Write RMS
				store.setRecord(1, bytes, 0, bytes.length);
			} catch (InvalidRecordIDException e) {
				try {
					// The first save has no record 1 yet, so setRecord fails and addRecord creates
					// it. In a new store the first record gets ID 1.
					store.addRecord(bytes, 0, bytes.length);
				} catch (RecordStoreException e2) {}
			} catch (Exception e) {}
		}	// if
		// Closing the recordset
		if (store != null)
			try {
				store.closeRecordStore();
				store = null;
			} catch (RecordStoreException e) {}
		} // saveSettings()

	/** Чтение настроек */
	public static void loadSettings() {
		// Open recordset
		try {
			// The store is created if it does not exist.
			store = RecordStore.openRecordStore("Praiser", true);
		} catch (RecordStoreException e) {
			store = null;
		}
		if (store != null) {
			try {
				// Read the settings
				DataInputStream input = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				firstRun = input.readBoolean();
				viewEnabled = input.readBoolean();
				userName = input.readUTF();
				intervalIndex = input.readInt();
				periodMinutes = input.readInt();
				typeSelection = new boolean[input.readInt()];
				for (int i = 0; i < typeSelection.length; i++)
					typeSelection[i] = input.readBoolean();
				// Close the stream
				input.close();
			} catch (Exception e) {}
		} // if
	} // loadSettings()

} // class SettingsStore

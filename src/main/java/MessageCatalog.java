import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/** Тексты программы: типы хвалы, фразы и текст «О программе» из ресурса /messages.txt */
public final class MessageCatalog {

	/** Строки по ключам: ключ — вектор значений в порядке файла */
	private Hashtable items = new Hashtable();

	/** Конструктор: чтение строк вида «ключ=значение» */
	public MessageCatalog() {
		// If the resource is missing, the reader gets a null stream and throws. Any exception is
		// swallowed, so the catalog keeps only the lines read before the failure.
		try {
			InputStream stream = getClass().getResourceAsStream("/messages.txt");
			InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
			StringBuffer line = new StringBuffer();
			int c;
			do {
				c = reader.read();
				// End of stream ends the last line too, so a file without a trailing newline loses
				// nothing.
				if (c == '\n' || c == -1) {
					addLine(line.toString());
					line.setLength(0);
				} else if (c != '\r')
					line.append((char) c);
			} while (c != -1);
			reader.close();
		} catch (Exception e) {}
	} // MessageCatalog()

	/** Добавление строки к значениям её ключа */
	private void addLine(String line) {
		int pos = line.indexOf('=');
		// A line with no '=' or an empty key is skipped. An empty value is kept.
		if (pos <= 0)
			return;
		String key = line.substring(0, pos);
		Vector values = (Vector) items.get(key);
		if (values == null)
			items.put(key, values = new Vector());
		// Only the first '=' splits the line, so "a=b=c" stores "b=c" under "a".
		values.addElement(line.substring(pos + 1));
	} // addLine()

	/** Все значения ключа */
	public String[] getStrings(String key) {
		Vector values = (Vector) items.get(key);
		// An unknown key gives an empty array, so getItem gives "".
		if (values == null)
			return new String[0];
		String[] strings = new String[values.size()];
		values.copyInto(strings);
		return strings;
	} // getStrings()

	/** Текст ключа: его значения построчно */
	public String getItem(String key) {
		String[] strings = getStrings(key);
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < strings.length; i++)
			text.append(i > 0 ? "\n" : "").append(strings[i]);
		return text.toString();
	} // getItem()

} // class MessageCatalog

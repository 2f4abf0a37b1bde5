import com.sonyericsson.ui.UIActivityMenu;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Calls into UIActivityMenu, so create an instance only after isAvailable() has returned true.
 */
public final class EventNotifier {

	/** Экземпляр класса для добавления событий в меню */
	private UIActivityMenu menu;
	/** Иконка события в меню */
	private Image icon;

	/** Конструктор */
	public EventNotifier(MIDlet midlet) {
		menu = UIActivityMenu.getInstance(midlet);
	}

	/**
	 * Проверка поддержки вывода хвалы через систему событий UI-экрана
	 * на телефонах от Sony Ericsson
	 */
	public static boolean isAvailable() {
		try {
			// Looking the class up by name lets other phones run without ever touching the vendor
			// class.
			Class.forName("com.sonyericsson.ui.UIActivityMenu");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/** Загрузка иконки события */
	public final void loadIcon(String type) {
		// A missing or unreadable icon leaves icon null, and later events are added without one.
		icon = null;
		try {
			icon = Image.createImage("/icons/" + type + ".png");
		} catch (Exception e) {
			icon = null;
		}
	} // loadIcon()

	/** Добавление события в меню */
	public final void addEvent(String event) {
		menu.addEvent(event, icon);
	}

	/** Добавление события в меню */
	public final void addSplitEvent(String title, String description) {
		menu.addEvent(title, description, icon, null);
	}

} // class EventNotifier

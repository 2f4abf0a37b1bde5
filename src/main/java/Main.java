import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements CommandListener, ItemStateListener {
	public Display display;

	private MessageCatalog messages;
	private Form mainForm;
	private Timer scheduler;

	/** Вывод событий в меню на Sony Ericsson */
	private EventNotifier notifier;
	/** Генерация случайного номера сообщения */
	private Random random;
	/** Единственный экземпляр приложения */
	public static Main instance;

	/** Поля для ввода имени пользователя и своего интервала */
	private TextField nameField, periodField;
	/** Выбор типа хвалы, интервала и способа отображения */
	private ChoiceGroup typeGroup, viewGroup, intervalGroup;
	/** Список возможных интервалов времени */
	private int[] intervalMinutes = new int[] { 2, 5, 10, 15, 20, 30, 45, 60, 90 };
	/** Кнопки Ok, Выход и О программе */
	private Command okCommand, exitCommand, aboutCommand;

	/** Имена типов хвалы */
	private String[] typeNames;
	/** Сообщения, относящиеся к выбранным типам */
	private String[] currentMessages;

	/** Инициализация приложения */
	public Main() {
		// AboutForm and ReminderTask reach the display and fields through this shared instance.
		instance = this;
		messages = new MessageCatalog();
		scheduler = new Timer();
		random = new Random();

		okCommand = new Command("Ok", Command.OK, 1);
		exitCommand = new Command("Выход", Command.EXIT, 2);
		aboutCommand = new Command("О программе", Command.SCREEN, 3);

		display = Display.getDisplay(this);
	}

	// ** Methods inherited from MIDlet
	/** Создать и вывести на экран основную форму */
	public void startApp() {
		SettingsStore.loadSettings(); // Get remembered values from the RMS

		// Event-menu support is probed only on the first run. Later runs use the stored
		// viewEnabled, because destroyApp clears firstRun.
		if (SettingsStore.firstRun)
			SettingsStore.viewEnabled = EventNotifier.isAvailable();

		mainForm = new Form("Хвалитель 1.0");

		// Define the main form components
		nameField = new TextField("Имя пользователя", SettingsStore.userName, 40, TextField.ANY);
		intervalGroup = new ChoiceGroup("Время вывода", Choice.POPUP);
		intervalGroup.append("2 минуты", null);
		// Index 0 is added separately because its label uses a different word form. All labels
		// follow intervalMinutes order.
		for (int i = 1; i < intervalMinutes.length; i++)
			intervalGroup.append(intervalMinutes[i] + " минут", null);
		intervalGroup.append("Указать своё", null);
		intervalGroup.setSelectedIndex(SettingsStore.intervalIndex, true);

		periodField = new TextField("Время (в минутах)", String.valueOf(SettingsStore.periodMinutes), 2, TextField.NUMERIC);

		typeNames = messages.getStrings("type");
		// typeSelection is null when no stored settings were read. It needs one flag per type
		// name.
		if (SettingsStore.typeSelection == null) {	// Initially select only the first type
			SettingsStore.typeSelection = new boolean[typeNames.length];
			SettingsStore.typeSelection[0] = true;
			for (int i = 1; i < typeNames.length; i++)
				SettingsStore.typeSelection[i] = false;
		}
		typeGroup = new ChoiceGroup("Тип сообщений", Choice.MULTIPLE, typeNames, null);
		typeGroup.setSelectedFlags(SettingsStore.typeSelection);

		// Fill the form
		mainForm.append(nameField);
		mainForm.append(typeGroup);
		mainForm.append(intervalGroup);
		if (SettingsStore.viewEnabled) {
			viewGroup = new ChoiceGroup("Выводить в", Choice.POPUP);
			viewGroup.append("Меню событий", null);
			viewGroup.append("Форма", null);
			mainForm.append(viewGroup);
		}

		// Add buttons and attach listener
		mainForm.addCommand(okCommand);
		mainForm.addCommand(exitCommand);
		mainForm.addCommand(aboutCommand);
		mainForm.setCommandListener(this);
		mainForm.setItemStateListener(this);

		display.setCurrent(mainForm);
	}

	/** Сохранение настроек */
	public void pauseApp() {
		SettingsStore.saveSettings();
	}

	/** Немедленное завершение */
	public void destroyApp(boolean unconditional) {
		if (SettingsStore.firstRun)
			SettingsStore.firstRun = false;
		SettingsStore.saveSettings();
		notifyDestroyed();
	} // destroyApp()

	// ** Methods inherited from CommandListener
	public void commandAction(Command c, Displayable d) {
		if (d == mainForm) {

			// Start reminding
			if (c == okCommand) {
				// Indices below intervalMinutes.length are preset intervals, and the last entry
				// means the custom value from periodField. For example, index 3 gives 15 * 60000 =
				// 900000 ms.
				long remindPeriod;

				// Passing null asks the device to send the MIDlet to the background while the
				// timer runs.
				display.setCurrent(null);

				// Get form settings
				String name = nameField.getString();
				if (name.length() > 0)
					SettingsStore.userName = name;

				// Calculate the reminder period
				if ((SettingsStore.intervalIndex = intervalGroup.getSelectedIndex()) < intervalMinutes.length)
					remindPeriod = intervalMinutes[SettingsStore.intervalIndex] * 60000L;
				else {
					try {
						// periodField takes at most 2 characters, so the parsed value lies between
						// -9 and 99 minutes.
						SettingsStore.periodMinutes = Integer.parseInt(periodField.getString());
					} catch (NumberFormatException e) {} // An empty field keeps the stored minutes
					remindPeriod = SettingsStore.periodMinutes * 60000L;
					if (SettingsStore.intervalIndex == intervalMinutes.length && remindPeriod <= 0)
						remindPeriod = 30000L; // A zero or negative period is replaced with 30 seconds
				}

				// Appraise in the 'Events menu' if enabled
				if (SettingsStore.viewEnabled && viewGroup.getSelectedIndex() == 0)
					notifier = new EventNotifier(this);
				// Otherwise appraise in the form
				else mainForm.deleteAll();

				// Prepare a list of praises
				Vector msgList = new Vector();
				// Flags are copied back into SettingsStore so the next save keeps them. Type i
				// uses the message key and icon name i+1, so type 0 reads "1".
				for (int type = 0; type < typeNames.length; type++) {
					SettingsStore.typeSelection[type] = typeGroup.isSelected(type);
					if (SettingsStore.typeSelection[type]) {
						// Load the icon, if viewing in the 'Events menu'
						if (SettingsStore.viewEnabled && viewGroup.getSelectedIndex() == 0)
							notifier.loadIcon(String.valueOf(type+1));
						// Add the messages of this type to the list
						String[] strings = messages.getStrings(String.valueOf(type+1));
						for (int i = 0; i < strings.length; i++)
							msgList.addElement(strings[i]);
					}
				}
				currentMessages = new String[msgList.size()];
				msgList.copyInto(currentMessages);
				// If at most one message was collected, use the messages of the first type
				if (currentMessages.length <= 1)
					currentMessages = messages.getStrings("1");
				// Start scheduler, stopping the reminders started before
				scheduler.cancel();
				// A cancelled java.util.Timer cannot schedule again, so a fresh one replaces it.
				scheduler = new Timer();
				// The first praise comes after one full period, then one every period.
				scheduler.schedule(new ReminderTask(this), remindPeriod, remindPeriod);
			}

			// Exit the app
			else if (c == exitCommand)
				destroyApp(true);

			// Show about form
			else if (c == aboutCommand)
				display.setCurrent(new AboutForm(mainForm));

		} // if
	} // commandAction

	// ** Methods inherited from ItemStateListener
	public void itemStateChanged(Item item) {
		// The form is rebuilt so periodField appears right after intervalGroup only for the custom
		// entry, and viewGroup stays last.
		if (item == intervalGroup) {
			mainForm.deleteAll();
			mainForm.append(nameField);
			mainForm.append(typeGroup);
			mainForm.append(intervalGroup);
			if (intervalGroup.getSelectedIndex() >= intervalMinutes.length)
				mainForm.append(periodField);
			if (viewGroup != null)
				mainForm.append(viewGroup);
		}
	} // itemStateChanged()

	// ** Access for the reminder task
	static Random getRandom(Main main) {
		// These static accessors give ReminderTask read access to private state.
		return main.random;
	}

	static String[] getCurrentMessages(Main main) {
		return main.currentMessages;
	}

	static ChoiceGroup getViewGroup(Main main) {
		return main.viewGroup;
	}

	static EventNotifier getNotifier(Main main) {
		return main.notifier;
	}

	static Form getMainForm(Main main) {
		return main.mainForm;
	}

} // class Main

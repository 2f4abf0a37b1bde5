import java.util.TimerTask;

/** Задание для таймера — выводит порцию хвалы */
final class ReminderTask extends TimerTask {

	/** Программа */
	private final Main owner;

	/** Конструктор задания */
	ReminderTask(Main owner) {
		this.owner = owner;
	}

	/** Вывод сообщения */
	public final void run() {
		// Generate the message
		int number = (Main.getRandom(owner).nextInt() >>> 1) % Main.getCurrentMessages(owner).length;
		String message = SettingsStore.userName + ", " + Main.getCurrentMessages(owner)[number];
		if (SettingsStore.viewEnabled && Main.getViewGroup(owner).getSelectedIndex() == 0) {
			// Up to 9 characters form one event. Up to 24 characters are split after character 9.
			// Longer messages keep the last 15 characters as description, so a 30-character
			// message splits 15 and 15.
			if (message.length() <= 9) {
				// Short message fits into a single event
				Main.getNotifier(owner).addEvent(message);
			} else if (message.length() <= 24) {
				// Message should be split...
				Main.getNotifier(owner).addSplitEvent(message.substring(0, 9), message.substring(9));
			} else {
				// Message is longer than can be displayed...
				Main.getNotifier(owner).addSplitEvent(message.substring(0, message.length()-15), message.substring(message.length()-15));
			}
			// Also put the message into the form
			Main.getMainForm(owner).deleteAll();
			// The form copy is replaced but not shown here.
			Main.getMainForm(owner).append(message);
		} else {	// Appraise in the form
			Main.getMainForm(owner).deleteAll();
			Main.getMainForm(owner).append(message);
			owner.display.setCurrent(Main.getMainForm(owner));
		}
	} // run()

} // class ReminderTask

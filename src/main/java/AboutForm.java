import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/** Форма окна «О программе» */
public final class AboutForm extends Form implements CommandListener {

	/** Единственная кнопка «Назад» */
	private Command backCommand;
	/** Старая форма, на которую нужно вернуться */
	private Displayable previous;

	/** Конструктор формы */
	public AboutForm(Displayable previous) {
		super("О программе");
		this.previous = previous;
		backCommand = new Command("Назад", Command.SCREEN, 1);

		// Get form text
		append(new MessageCatalog().getItem("about"));

		// Attach listeners
		addCommand(backCommand);
		setCommandListener(this);
	} // AboutForm()

	/** Возврат назад */
	public final void commandAction(Command c, Displayable d) {
		// Only backCommand is attached to this form, so any other command is ignored; going back
		// reuses the display held by Main.instance.
		if (c == backCommand)
			Main.instance.display.setCurrent(previous);
	} // commandAction()

} // class AboutForm

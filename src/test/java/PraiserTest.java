/*
 * Runs the Main MIDlet inside a windowless MicroEmulator and checks its screens, praise texts and
 * saved settings. Each test resets the static SettingsStore fields and starts the emulator. It
 * then reads and changes Main's private fields through reflection and runs user commands and
 * reminder ticks on the phone's event thread through onPhone. Expected texts come from
 * MessageCatalog, so the tests follow messages.txt. Every helper reads the static main, so
 * startPhone must finish before any of them is used.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Работа программы так, как её запускает телефон: в MicroEmulator без окна */
public class PraiserTest {

	/** Запущенная программа */
	private static Main main;

	/** Каждый тест начинается с первого запуска MIDlet на новом хранилище RMS в памяти */
	@Before
	public void startPhone() throws Exception {
		// The static settings would otherwise carry over from the previous test in the same JVM,
		// so they are reset before the MIDlet starts.
		resetSettings();
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "Main" });
		main = Main.instance;
		// Startup is asynchronous, so the test waits until the main form is actually on screen
		// before any helper touches it.
		waitForCurrent(form());
	} // startPhone()

	@After
	public void exitPhone() throws Exception {
		// A null context means the MIDlet is already closed, so destroyApp is not called a second
		// time.
		if (org.microemu.MIDletBridge.getMIDletContext(main) != null) // not yet closed by "Выход"
			onPhone(() -> main.destroyApp(true));
	} // exitPhone()

	/** Статические настройки, как при новом запуске телефона */
	private static void resetSettings() {
		SettingsStore.userName = "Пользователь";
		SettingsStore.firstRun = true;
		SettingsStore.viewEnabled = true;
		SettingsStore.intervalIndex = 2;
		SettingsStore.periodMinutes = 10;
		SettingsStore.typeSelection = null;
	} // resetSettings()

	/** Действие пользователя или таймера */
	private interface Action {
		void run() throws Exception;
	} // interface Action

	/** Действие в потоке событий телефона: иначе перерисовка MicroEmulator может столкнуться с его же потоком */
	private static void onPhone(Action action) throws Exception {
		// The one-element array lets the lambda hand its exception back to the test thread, and
		// the latch tells the test thread when the action has finished.
		Exception[] failure = new Exception[1];
		CountDownLatch done = new CountDownLatch(1);
		main.display.callSerially(() -> {
			try {
				action.run();
			} catch (Exception e) {
				failure[0] = e;
			} finally {
				done.countDown();
			}
		});
		// If the event thread has not run the action within 5 seconds, the test fails; an
		// exception from the action is rethrown here so that it fails the test instead of being
		// lost.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		if (failure[0] != null)
			throw failure[0];
	} // onPhone()

	private static Object field(String name) throws Exception {
		// The name must match a declared field of Main exactly, or getDeclaredField throws
		// NoSuchFieldException.
		Field f = Main.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(main);
	} // field()

	private static Form form() throws Exception {
		return (Form) field("mainForm");
	} // form()

	private static void press(String command) throws Exception {
		onPhone(() -> main.commandAction((Command) field(command), form()));
	} // press()

	private static void waitForCurrent(Displayable d) throws InterruptedException {
		// Polls at most 100 times 50 ms, which is 5 seconds; assertSame then reports the
		// displayable that was actually shown.
		for (int i = 0; i < 100 && main.display.getCurrent() != d; i++)
			Thread.sleep(50);
		assertSame(d, main.display.getCurrent());
	} // waitForCurrent()

	private static List<String> labels(Form form) {
		// Labels are kept in form order, so comparing lists checks both which items are present
		// and where they are.
		String[] labels = new String[form.size()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = form.get(i).getLabel();
		return Arrays.asList(labels);
	} // labels()

	private static String[] choices(ChoiceGroup group) {
		String[] choices = new String[group.size()];
		for (int i = 0; i < choices.length; i++)
			choices[i] = group.getString(i);
		return choices;
	} // choices()

	/** Выбор имени, типов и способа вывода, затем Ok */
	private static void accept(String name, boolean[] types, int view) throws Exception {
		onPhone(() -> {
			((TextField) field("nameField")).setString(name);
			((ChoiceGroup) field("typeGroup")).setSelectedFlags(types);
			((ChoiceGroup) field("viewGroup")).setSelectedIndex(view, true);
		});
		press("okCommand");
	} // accept()

	/** Текст хвалы на основной форме */
	private static String praise() throws Exception {
		// After Ok the form must hold only the praise item, which makes get(0) a StringItem.
		assertEquals(1, form().size());
		return ((StringItem) form().get(0)).getText();
	} // praise()

	@Test
	public void startShowsMainForm() throws Exception {
		Form form = form();
		assertEquals("Хвалитель 1.0", form.getTitle());
		assertEquals(Arrays.asList("Имя пользователя", "Тип сообщений", "Время вывода", "Выводить в"), labels(form));
		assertEquals("Пользователь", ((TextField) form.get(0)).getString());
		ChoiceGroup types = (ChoiceGroup) form.get(1);
		// The type choices are the catalog's "type" values in file order.
		assertArrayEquals(new MessageCatalog().getStrings("type"), choices(types));
		assertTrue(types.isSelected(0));
		assertFalse(types.isSelected(1));
		assertArrayEquals(new String[] { "2 минуты", "5 минут", "10 минут", "15 минут", "20 минут", "30 минут",
				"45 минут", "60 минут", "90 минут", "Указать своё" }, choices((ChoiceGroup) form.get(2)));
		assertArrayEquals(new String[] { "Меню событий", "Форма" }, choices((ChoiceGroup) form.get(3)));
	} // startShowsMainForm()

	@Test
	public void customIntervalShowsMinutesField() throws Exception {
		ChoiceGroup interval = (ChoiceGroup) field("intervalGroup");
		onPhone(() -> {
			// Index 9 is "Указать своё", the last of the ten choices; MIDP does not notify the
			// listener of programmatic changes, so itemStateChanged is called by hand.
			interval.setSelectedIndex(9, true);
			main.itemStateChanged(interval);
		});
		assertEquals(Arrays.asList("Имя пользователя", "Тип сообщений", "Время вывода", "Время (в минутах)", "Выводить в"),
				labels(form()));

		// An empty or negative number of minutes still starts the reminders
		for (String minutes : new String[] { "", "-5" }) {
			onPhone(() -> ((TextField) field("periodField")).setString(minutes));
			accept("Оля", new boolean[] { true, false, false }, 1);
			// Ok empties the form even for these minute values.
			assertEquals(0, form().size());
		}
		onPhone(() -> {
			interval.setSelectedIndex(0, true);
			main.itemStateChanged(interval);
		});
		assertFalse(labels(form()).contains("Время (в минутах)"));
	} // customIntervalShowsMinutesField()

	@Test
	public void praiseOnForm() throws Exception {
		MessageCatalog catalog = new MessageCatalog();
		accept("Маша", new boolean[] { false, true, true }, 1);
		Form other = new Form("Другое");
		onPhone(() -> main.display.setCurrent(other));
		waitForCurrent(other);
		// The reminder is run directly on the event thread instead of waiting for the timer; it
		// must bring the main form back from the other screen.
		onPhone(new ReminderTask(main)::run);
		waitForCurrent(form());
		List<String> chosen = new ArrayList<String>(Arrays.asList(catalog.getStrings("2")));
		chosen.addAll(Arrays.asList(catalog.getStrings("3")));
		String text = praise();
		// "Маша, " is 6 characters, so substring(6) is the phrase alone, which must belong to type
		// 2 or 3.
		assertTrue(text, text.startsWith("Маша, ") && chosen.contains(text.substring(6)));

		// An empty name keeps the stored one; with no type chosen the phrases are of type 1
		Timer first = (Timer) field("scheduler");
		accept("", new boolean[] { false, false, false }, 1);
		try {	// Ok again stops the reminders started before
			// A cancelled java.util.Timer throws IllegalStateException on schedule, so the
			// exception here shows that the second Ok cancelled the first scheduler.
			first.schedule(new TimerTask() {
				public void run() {}
			}, 60000);
			fail("Reminders started twice");
		} catch (IllegalStateException e) {}
		onPhone(new ReminderTask(main)::run);
		text = praise();
		// The name stays "Маша", so the phrase again starts at index 6.
		assertTrue(text, text.startsWith("Маша, ") && Arrays.asList(catalog.getStrings("1")).contains(text.substring(6)));
	} // praiseOnForm()

	@Test
	public void praiseInEventsMenu() throws Exception {
		accept("Ян", new boolean[] { true, false, false }, 0);
		// Each pair holds a phrase and the line the events menu prints for it; " | " separates
		// title from description, so the two longer praises arrive in two parts while "ас!" is a
		// single title.
		String[][] cases = {
			{ "ас!", "Event: Ян, ас!" },
			{ "ты молодец!", "Event: Ян, ты мо | лодец!" },
			{ "у тебя всё отлично получается!", "Event: Ян, у тебя всё отли | чно получается!" } };
		PrintStream out = System.out;
		Field messages = Main.class.getDeclaredField("currentMessages");
		messages.setAccessible(true);
		for (String[] c : cases) {
			// Replacing currentMessages with a one-element array fixes which phrase the reminder
			// picks.
			messages.set(main, new String[] { c[0] });
			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			// Output is captured as UTF-8 to keep the Cyrillic text intact, and the finally block
			// restores System.out even if the reminder fails.
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			try {
				onPhone(new ReminderTask(main)::run);
			} finally {
				System.setOut(out);
			}
			assertEquals(c[1], printed.toString("UTF-8").trim());
			// The form shows the whole praise, unsplit.
			assertEquals("Ян, " + c[0], praise());
		}
	} // praiseInEventsMenu()

	@Test
	public void aboutAndBack() throws Exception {
		press("aboutCommand");
		Displayable about = main.display.getCurrent();
		// Polls up to 5 seconds until the About screen is current, since it is a different
		// Displayable from the main form.
		for (int i = 0; i < 100 && !(about instanceof AboutForm); i++, about = main.display.getCurrent())
			Thread.sleep(50);
		AboutForm form = (AboutForm) about;
		// The About text is the catalog's "about" lines joined with newlines.
		assertEquals(new MessageCatalog().getItem("about"), ((StringItem) form.get(0)).getText());
		assertTrue(((StringItem) form.get(0)).getText().startsWith("Хвалитель 1.0"));
		Field back = AboutForm.class.getDeclaredField("backCommand");
		back.setAccessible(true);
		onPhone(() -> form.commandAction((Command) back.get(form), form));
		waitForCurrent(form());
	} // aboutAndBack()

	@Test
	public void exitSavesSettingsForNextStart() throws Exception {
		accept("Петя", new boolean[] { true, false, false }, 1);
		// Exit closes the MIDlet, so exitPhone later finds no context.
		press("exitCommand");
		// With the statics reset, the name seen after restart can only come from what Exit stored.
		resetSettings();
		main.startApp();
		assertEquals("Петя", ((TextField) field("nameField")).getString());
		assertFalse(SettingsStore.firstRun);
	} // exitSavesSettingsForNextStart()

} // class PraiserTest

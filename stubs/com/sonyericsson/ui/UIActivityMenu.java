/*
 * Stand-in for the events menu of a Sony Ericsson phone's firmware, so that the
 * program builds and runs off the phone. It is left out of the MIDlet jar: the phone has its own.
 * It keeps each event it is given and prints it on standard output as one line.
 */
package com.sonyericsson.ui;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/** Меню событий телефона (заглушка) */
public final class UIActivityMenu {

	/** Меню, общее для всех вызовов */
	private static UIActivityMenu instance;
	/** События меню: заголовок и описание */
	private final Vector events = new Vector();

	/** Меню событий для приложения */
	public static synchronized UIActivityMenu getInstance(MIDlet midlet) {
		if (instance == null)
			instance = new UIActivityMenu();
		return instance;
	} // getInstance()

	/** Добавление события из одной строки */
	public void addEvent(String event, Image icon) {
		addEvent(event, null, icon, null);
	} // addEvent()

	/** Добавление события с заголовком и описанием */
	public void addEvent(String title, String description, Image icon, Object action) {
		events.addElement(new String[] { title, description });
		System.out.println(description == null ? "Event: " + title : "Event: " + title + " | " + description);
	} // addEvent()

} // class UIActivityMenu

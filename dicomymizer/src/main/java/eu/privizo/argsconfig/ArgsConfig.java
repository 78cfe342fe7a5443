/*
 * Builds a modal Swing dialog that edits the @Argument-annotated fields of a command line object
 * through reflection, and stores or restores those field values with java.util.prefs. Each group
 * added with addGroup becomes one tab, and a field goes on the tab whose value matches its
 * ArgExtra group, or on the "default" tab when it has no ArgExtra. While building widgets,
 * showDialog queues one collector per shown field; OK runs them to write widget contents back into
 * the object, converting text through convertValue and convertArray. Groups must be added before
 * showDialog, since fields appear only under added groups; load before showDialog prefills values,
 * and save afterwards persists them.
 */
package eu.privizo.argsconfig;

import com.sampullara.cli.Argument;

import java.awt.Dialog;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * This class produces dialogs for the declared fields of a command line instance.
 */
public class ArgsConfig {
	/**
	 * Object whose own declared fields (not inherited ones) are read and written reflectively by
	 * showDialog, save and load.
	 */
	Object cli;
	/**
	 * Set true by OK only after every collector ran without exception, and set false by Cancel;
	 * closing the window frame leaves it as it was.
	 */
	boolean confirmed;
	
	/**
	 * @return true if the last call to showDialog was accepted, false if it was cancelled or showDialog wasn't called yet.
	 */
	public boolean isConfirmed() { return confirmed; }
	
	/**
	 * @param cli : this is an instance of a command line class (not the Main class, but a class that implements command line)
	 */
	public ArgsConfig(Object cli) {
		this.cli = cli;
	}

	/**
	 * @param type : a class that is a target, to which to convert val
	 * @param val : a value that gets converted to target type through the target constructor, taking the original value type as a parameter.
	 * @throws Exception
	 */
	Object convertValue(Class<?> type, Object val) throws Exception {
		// A null value stays null, e.g. a null element of an array passed through convertArray.
		if (val == null) return null;
		// An exact runtime class match passes through unchanged, e.g. a String for a String field.
		if (val.getClass() == type) return val;
		
		// Conversion needs a constructor on the target taking exactly the value's runtime class,
		// e.g. "20" into Integer uses Integer(String). A missing constructor throws
		// NoSuchMethodException, and a failing one, such as Integer("abc"), throws
		// InvocationTargetException wrapping the real cause.
		Constructor<?> constructor = type.getDeclaredConstructor( new Class<?>[] { val.getClass() } );
		return constructor.newInstance(new Object[] { val });
	}
	
	/**
	 * will create a new array of type type and convert ary to type.
	 * e.g. convertArray(Integer.class, new String[] { "20", "30" }) => new Integer[] { 20, 30 }
	 * @param type : the new array type
	 * @param ary : the original array
	 * @throws Exception
	 */
	Object convertArray(Class<?> type, Object ary) throws Exception {
		
		// When the component types already match, the given array itself is returned. showDialog
		// passes DefaultListModel.toArray(), an Object[], so a String[] field still gets a new
		// String[] whose elements pass through convertValue unchanged.
		Class<?> origType  = ary.getClass().getComponentType();
		if (origType == type) return ary;
		
		int len = Array.getLength(ary);
		Object ret = Array.newInstance(type, len);
		
		for(int index = 0; index < len; ++index) {
			// The first element that fails to convert aborts with its exception, before the caller
			// assigns anything to the field.
			Array.set(ret, index, convertValue(type, Array.get(ary, index)));
		}
		
		return ret;
	}
	
	/**
	 * Pairs the key matched against ArgExtra.group() with the tab title. Adding two groups with
	 * the same value shows each matching field on both tabs with separate collectors, and the one
	 * run last wins.
	 */
	class Group {
		/**
		 * this is the text that if present in the annotation ArgExtra will put the argument in this group
		 */
		String value;
		/**
		 * Argument groups will be displayed as tabs and this is the title of the tab
		 */
		String title;

		public Group(String value, String title) {
			this.value = value;
			this.title = title;
		}
		
	}
	
	/**
	 * List of groups that has been added so far
	 */
	List<Group> groups = new LinkedList<>();
	
	/**
	 * Groups will be displayed as tabs. Arguments for which no group value has been specified will be
	 * placed in a "default" group.
	 * @param value
	 * @param title
	 */
	public void addGroup(String value, String title) {
		// Tabs appear in the order groups are added; duplicates are not checked.
		groups.add(new Group(value, title));
	}
	
	/**
	 * Hints are tested as substrings in a fixed order and the first match wins; with no match the
	 * chooser keeps JFileChooser's defaults.
	 */
	private JFileChooser createFileChooser(String hints) {
		JFileChooser fc = new JFileChooser();
		
		if (hints.contains("open-dir-chooser")) {
			fc.setDialogTitle("Open directory");
			fc.setDialogType(JFileChooser.OPEN_DIALOG);
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		else if (hints.contains("save-dir-chooser")) {
			fc.setDialogTitle("Save directory");
			fc.setDialogType(JFileChooser.SAVE_DIALOG);
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		else if (hints.contains("open-file-chooser")) {
			fc.setDialogTitle("Open file");
			fc.setDialogType(JFileChooser.OPEN_DIALOG);
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		}
		else if (hints.contains("save-file-chooser")) {
			fc.setDialogTitle("Select file");
			fc.setDialogType(JFileChooser.SAVE_DIALOG);
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		}
		
		return fc;
	}
	
	/**
	 * Reads the "choices=" entry of the comma-separated hints as a class name, instantiates it
	 * with its no-argument constructor as a Callable<String[]>, and lists its result. Returns the
	 * text on OK, or null on Cancel or closing the window.
	 */
	private String showInputDialogWithChoices(String title, String hints) throws Exception {
		hints = hints.trim();
		// Only the whole string is trimmed, so an entry after a comma must not start with a space,
		// or "choices=" is not found at its start.
		String[] parts = hints.split(",");
		
		// If no entry starts with "choices=", pi ends at parts.length and the next line throws
		// ArrayIndexOutOfBoundsException, which the Add button handler catches and prints.
		int pi;
		for(pi = 0; pi < parts.length; ++pi)
			if (parts[pi].startsWith("choices="))
				break;
		
		// substring(8) drops the eight characters of "choices=", e.g. "choices=pkg.Names" leaves
		// "pkg.Names".
		Class<?> choicesCls  = Class.forName(parts[pi].substring(8));
		Callable<String[]> choices = (Callable<String[]>)choicesCls.newInstance();
		
		final JDialog dlg = new JDialog();
		dlg.setTitle(title);

		final JPanel panel = new JPanel();
		dlg.getContentPane().add(panel);

		panel.setLayout(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 0d;
		constraints.weighty = 0d;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets.right = 5;

		// Layout is label and text field on row 0, the list spanning both columns and growing both
		// ways on row 1, and right-aligned buttons on row 2.
		panel.add(new JLabel(title), constraints);

		constraints.weightx = 1d;
		constraints.gridx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets.right = 0;

		final JTextField text = new JTextField();
		panel.add(text, constraints);
		
		final JList<String> list = new JList<String>(choices.call());
		JScrollPane listScroll = new JScrollPane(list);
		
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 2;
		constraints.weightx = 1d;
		constraints.weighty = 1d;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets.top = 5;
		
		panel.add(listScroll, constraints);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		
		// Fresh constraints keep the list's fill, weights and gridheight from carrying over to the
		// button row.
		constraints = new GridBagConstraints();
		constraints.gridy = 2;
		constraints.gridx = 0;
		constraints.gridwidth = 2;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.insets.top = 5;
		
		panel.add(buttonPanel, constraints);
		JButton ok;
		buttonPanel.add(ok = new JButton("OK"));
		buttonPanel.add(Box.createHorizontalStrut(5));
		JButton cancel;
		buttonPanel.add(cancel = new JButton("Cancel"));
		// A one-element array lets the anonymous listener record the outcome, since it cannot
		// assign a captured local variable.
		final boolean[] accepted = { false };

		
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				dlg.setVisible(false);
				accepted[0] = true;
			}
		});

		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				dlg.setVisible(false);
			}
		});
		
		list.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// A left double-click appends the selected choice to the current text rather than
				// replacing it, so picking "A" then "B" gives "AB".
				if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2 && list.getSelectedValue() != null)
					text.setText(text.getText() + list.getSelectedValue());
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}
			
		});

		dlg.pack();

		dlg.setLocationRelativeTo(null);

		// Making the dialog modal before showing it makes setVisible(true) block until OK or
		// Cancel hides it; the text field is still readable after dispose.
		dlg.setModal(true);

		dlg.setVisible(true);
		dlg.dispose();
	
		if (accepted[0]) {
			return text.getText();
		}

		return null;
	}
	
	/**
	 * Produce a dialog (blocking execution until it's being closed) with the content of the cli instance.
	 * The current field values of the cli instance are used to fill in default values.
	 * @param iconImage : the dialog icon image
	 * @param title	: the dialog title
	 * @throws Exception	
	 */
	public void showDialog(Image iconImage, String title) throws Exception {
	
		Class<?> cliClass = cli.getClass();
		// Modal with no owner, so the setVisible(true) at the end blocks the caller until the
		// dialog is hidden or closed.
		final JDialog dlg = new JDialog((Dialog) null, title, true, (GraphicsConfiguration) null);
		dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dlg.setIconImage(iconImage);
		
		final JPanel outerPanel = new JPanel();
		outerPanel.setLayout(new GridBagLayout());
		
		outerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		dlg.getContentPane().add(outerPanel);
		
		GridBagConstraints outerConstraints = new GridBagConstraints();
		
		outerConstraints.gridx = 0;
		outerConstraints.gridy = 0;
		outerConstraints.weightx = 1d;
		outerConstraints.weighty = 1d;
		outerConstraints.fill = GridBagConstraints.BOTH;

		JTabbedPane tabbedPane;
		outerPanel.add(tabbedPane = new JTabbedPane(), outerConstraints);

		// One collector per shown field, in the order the widgets were built; none runs until OK
		// is pressed.
		final Vector<Callable<Object>> collectors = new Vector<> ();
		
		for(final Group g : groups) {
			JPanel panel;
			tabbedPane.add(g.title, panel = new JPanel());

			panel.setLayout(new GridBagLayout());
			panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			int row = 0;
			// Declared fields are rescanned for every group, and row order follows
			// getDeclaredFields, whose order the platform does not guarantee.
			for (final Field field : cliClass.getDeclaredFields()) {

				// Makes private fields readable and writable for the get and set calls below.
				if (!field.isAccessible())
					field.setAccessible(true);

				final Argument argument = field.getAnnotation(Argument.class);
				final ArgExtra extra = field.getAnnotation(ArgExtra.class);
				
				// Traced cases: no ArgExtra shows the field only on the tab whose value is
				// "default"; ArgExtra group "io" shows it only on the "io" tab, and never if
				// hidden; without @Argument the field is never shown.
				if ( (extra != null || g.value.equals("default") ) && // <- by default annotation could be missing and the argument should go into the default group
						(extra == null || (extra.group().equals(g.value) && !extra.hidden()) ) && // <- if no annotation present, go in default group
						argument != null )
				{
					
					GridBagConstraints constraints = new GridBagConstraints();
					
					constraints.weightx = 0d;
					constraints.gridx = 0;
					// Rows count per tab, so each tab starts its fields at row 0.
					constraints.gridy = row++;
					constraints.insets.bottom = 10;

					// Array labels anchor to the top so they line up with the top of the taller
					// list.
					if (field.getType().isArray())
						constraints.anchor = GridBagConstraints.PAGE_START;

					panel.add(new JLabel(argument.description()), constraints);

					constraints.gridx = 1;
					constraints.weightx = 1d;
					constraints.fill = GridBagConstraints.BOTH;
					constraints.ipadx = 200;
					constraints.insets.left = 10;

					JComponent comp;
					
					if (field.getType().isArray()) {

						constraints.weighty = 1d;

						JPanel listPanel = new JPanel();
						listPanel.setLayout(new GridBagLayout());
						
						final Class<?> type = field.getType().getComponentType();
						// The cast requires a reference component type; a primitive array field
						// would throw ClassCastException here.
						Object[] ary = (Object[]) field.get(cli);
						final DefaultListModel<Object> model = new DefaultListModel<Object>();

						// A null array starts as an empty list.
						if (ary != null)
							for (int index = 0; index < ary.length; ++index) {
								model.addElement(ary[index]);
							}
						
						final JList<Object> list = new JList<Object>(model);
						GridBagConstraints c2 = new GridBagConstraints();
						
						c2.fill = GridBagConstraints.BOTH;
						c2.gridx = 0;
						c2.gridy = 0;
						c2.gridheight = 2;
						c2.weighty = 1d;
						c2.weightx = 1d;

						listPanel.add(list, c2);

						c2.insets.left = 10;
						c2.insets.bottom = 10;
						c2.anchor = GridBagConstraints.PAGE_START;
						c2.fill = GridBagConstraints.HORIZONTAL;
						c2.weighty = 0d;
						c2.weightx = 0d;
						c2.gridheight = 1;
						c2.gridx = 1;

						JButton addButton, removeButton;
						
						listPanel.add(addButton = new JButton("Add"), c2);
						c2.gridy = 1;
						listPanel.add(removeButton = new JButton("Remove"), c2);
						
						addButton.addActionListener(new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent e) {
								
								String s = null;
								
								// A "-chooser" hint takes priority over "choices=" when both are
								// present.
								if (extra != null && extra.hints().contains("-chooser") ) {
									JFileChooser fc = createFileChooser(extra.hints());
									
									if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
										s = fc.getSelectedFile().getAbsolutePath();
									}
									
								} else if (extra != null && extra.hints().contains("choices=")) {
									try {
										s = showInputDialogWithChoices("Enter value", extra.hints());
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								} else s = JOptionPane.showInputDialog("Enter value");

								// Null means the input was cancelled. Added entries stay strings
								// until OK converts them to the component type.
								if (s != null)
									model.addElement(s);

							}

						});

						removeButton.addActionListener(new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent e) {
								// getSelectedIndex returns -1 when nothing is selected, so the
								// click does nothing.
								if (list.getSelectedIndex() >= 0)
									model.remove(list.getSelectedIndex());
							}
							
						});
						
						collectors.add(new Callable<Object>() {
							
							@Override
							public Object call() throws Exception {
								// An empty list stores a zero-length array, not null.
								field.set(cli, convertArray(type, model.toArray()));
								return null;
							}
							
						});
						comp = listPanel;
						
					} else if (field.getType() == Boolean.TYPE) {
						// Only primitive boolean gets a checkbox; a Boolean wrapper field falls
						// through to the text branch.
						comp = new JCheckBox(null, null, field.getBoolean(cli));
						
						collectors.add(new Callable<Object>() {

							@Override
							public Object call() throws Exception {
								field.set(cli, Boolean.valueOf(((JCheckBox) comp).isSelected()));
								return null;
							}
							
						});
					
					} else {
						
						// Shows the current value's toString(), or empty text for null.
						final JTextField tf = new JTextField(field.get(cli) != null ? field.get(cli).toString() : "");
						
						if (extra != null && extra.hints().contains("-chooser")) {
							comp = new JPanel();
							comp.setLayout(new GridBagLayout());
							GridBagConstraints c2 = new GridBagConstraints();
							c2.gridx = 0;
							c2.gridy = 0;
							c2.weightx = 1d;
							c2.fill = GridBagConstraints.HORIZONTAL;
							comp.add(tf, c2);
							// Browse only fills the text field, which stays editable; the path is
							// converted like typed text on OK.
							JButton btn = new JButton("Browse");
							btn.addActionListener(new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent event) {
									JFileChooser fc = createFileChooser(extra.hints());

									if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
										tf.setText(fc.getSelectedFile().getAbsolutePath());
									}
								}
							});
							c2 = new GridBagConstraints();
							c2.gridx = 1;
							c2.gridy = 0;
							comp.add(btn, c2);

						} else
							comp = tf;
						
						collectors.add(new Callable<Object>() {
							@Override
							public Object call() throws Exception {
								
								// Empty text stores null, so this path needs a reference-typed
								// field; otherwise the text converts through convertValue, e.g.
								// "42" for an Integer field becomes Integer 42.
								if (tf.getText().isEmpty()) {
									field.set(cli, null);
								} else 
									field.set(cli, convertValue(field.getType(), tf.getText()));
								return null;
							}
							
						});

					}
					panel.add(comp, constraints);
				}
			}
		}

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		JButton okButton, cancelButton;
		buttonPanel.add(okButton = new JButton("OK"));
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(cancelButton = new JButton("Cancel"));
		
		outerConstraints = new GridBagConstraints();
		outerConstraints.gridx = 0;
		outerConstraints.gridy = 1;
		outerConstraints.gridwidth = 2;
		outerConstraints.anchor = GridBagConstraints.LINE_END;
		outerConstraints.insets.top = 5;
		outerPanel.add(buttonPanel, outerConstraints);

		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// Collectors that ran before a failing one have already written their fields,
					// so the object may be partly updated while the dialog stays open for
					// correction and confirmed keeps its old value.
					for (Callable<Object> collector : collectors) {
						collector.call();
					}
					dlg.setVisible(false);
					confirmed = true;
				} catch (Exception ex) {
					// Constructor failures arrive wrapped in InvocationTargetException, so the
					// cause is shown, e.g. NumberFormatException for "abc" in an Integer field;
					// exceptions with no cause are shown as they are.
					Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
					JOptionPane.showMessageDialog(null, cause.getClass().getName() + ": " + cause.getMessage());
				}
			}
			
		});
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				dlg.setVisible(false);
				confirmed = false;
			}
		});
		
		dlg.pack();
		dlg.setLocationRelativeTo(null);
		// Blocks until OK or Cancel hides the dialog, or closing the window disposes it.
		dlg.setVisible(true);
		dlg.dispose();

	}
	
	/**
	 * Save the values contained in the cli instance to be used as defaults for the next call of showDialog
	 * @throws Exception
	 */
	public void save() throws Exception {

		// Uses one node per package of the command line class; clearing it first keeps fields that
		// are now null or emptied from leaving old keys behind.
		Preferences prefs = Preferences.userNodeForPackage(cli.getClass());
		prefs.clear();

		for (final Field field : cli.getClass().getDeclaredFields()) {

			if (!field.isAccessible())
				field.setAccessible(true);

			final Argument argument = field.getAnnotation(Argument.class);

			// Null fields are skipped, so after the clear their keys are absent and load falls
			// back to its defaults.
			if (argument != null && field.get(cli) != null) {

				// The key suffix is the Argument value, or the field name when that is empty.
				String aval = argument.value();

				if (aval == null || aval.isEmpty())
					aval = field.getName();

				// Key layout for suffix "out": "length_out" holds the count and "data0_out",
				// "data1_out", and so on hold the elements; scalars use "data_out". Elements are
				// written only for String and Integer arrays, but the length is written for any
				// array.
				if (field.getType().isArray()) {
					Object ary = field.get(cli);
					int len = Array.getLength(ary);
					prefs.putInt("length_" + aval, len);

					if (field.getType().getComponentType() == String.class) {
						for (int index = 0; index < len; ++index) {
							prefs.put("data" + String.valueOf(index) + "_"
									+ aval, (String) Array.get(ary, index));
						}
					} else if (field.getType().getComponentType() == Integer.class) {
						for (int index = 0; index < len; ++index) {
							prefs.putInt("data" + String.valueOf(index) + "_"
									+ aval, (Integer) Array.get(ary, index));
						}
					}
				} else if (field.getType() == String.class) {
					prefs.put("data_" + aval, (String) field.get(cli));
				} else if (field.getType() == Integer.class) {
					prefs.putInt("data_" + aval, (Integer) field.get(cli));
				} else if (field.getType() == Boolean.TYPE) {
					// The reflective read boxes the primitive boolean, and the cast then unboxes
					// it for putBoolean.
					prefs.putBoolean("data_" + aval, (Boolean) field.get(cli));
				}

			}
		}
	}

	/**
	 * Load default values from the user preferences for the next showDialog call
	 * @throws Exception
	 */
	public void load() throws Exception {

		Preferences prefs = Preferences.userNodeForPackage(cli.getClass());
		// An empty node returns without touching any field, so nothing saved means the field
		// initializers stay.
		if (prefs.keys().length == 0)
			return;

		for (final Field field : cli.getClass().getDeclaredFields()) {
			if (!field.isAccessible())
				field.setAccessible(true);
			final Argument argument = field.getAnnotation(Argument.class);

			// Every annotated field is overwritten even when no key exists: String becomes null,
			// Integer 0, an array a zero-length array, while a boolean keeps its current value as
			// the default.
			if (argument != null) {
				String aval = argument.value();

				if (aval == null || aval.isEmpty())
					aval = field.getName();

				if (field.getType().isArray()) {
					int len = prefs.getInt("length_" + aval, 0);
					Object ary = Array.newInstance(field.getType()
							.getComponentType(), len);
					// The array is assigned before it is filled, and the filling below writes into
					// that same object; arrays of other component types keep default elements at
					// the saved length.
					field.set(cli, ary);

					if (field.getType().getComponentType() == String.class) {
						for (int index = 0; index < len; ++index) {
							Array.set(ary, index, prefs.get(
									"data" + String.valueOf(index) + "_" + aval,
									""));
						}
					} else if (field.getType().getComponentType() == Integer.class) {
						for (int index = 0; index < len; ++index) {
							Array.set(ary, index, prefs.getInt(
									"data" + String.valueOf(index) + "_" + aval,
									0));
						}
					}
				} else if (field.getType() == String.class) {
					field.set(cli, prefs.get("data_" + aval, null));
				} else if (field.getType() == Integer.class) {
					field.set(cli, prefs.getInt("data_" + aval, 0));
				} else if (field.getType() == Boolean.TYPE) {
					field.set(cli, prefs.getBoolean("data_" + aval, field.getBoolean(cli)));
				}
			}
		}
	}

}

/*
 * Swing front end that lets the user edit the shared AnonymizerCLI through an ArgsConfig dialog
 * and run one Anonymizer on a background thread. Options are loaded when the frame is built and
 * saved when the dialog is confirmed. Start launches the worker; a second press calls stop, and a
 * helper thread then waits for the worker and resets the buttons on the event thread. A timer
 * polls every 500 ms and clicks Stop itself when the worker has ended on its own, and redirected
 * output streams mirror all console messages into the text area.
 */
package ch.jaltafen.dicomymizer;

import eu.privizo.argsconfig.ArgsConfig;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Graphical user interface
 *
 */
public class AnonymizerFrame extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;

	private JTextArea textArea;
	private JButton startButton;
	private JButton confButton;
	private JButton quitButton;
	private Anonymizer anon;
	private AnonymizerCLI cli;
	private ArgsConfig ac;
	/**
	 * True from Start until the stop sequence has joined the worker; it decides whether the start
	 * button starts or stops.
	 */
	private boolean started = false;	
	private JScrollPane scroll;
	/**
	 * Static reference set in the constructor so that notifyUser can reach the frame.
	 */
	private static AnonymizerFrame instance;
	private TrayIcon icon;
	private Thread anonThread;
	
	public AnonymizerFrame() throws Exception {
		
		instance = this;		
		
		anon = new Anonymizer();
		cli = new AnonymizerCLI();
		ac = new ArgsConfig(cli);
		// These group keys must match the group values in AnonymizerCLI's ArgExtra annotations.
		ac.addGroup("general", "General");
		ac.addGroup("input", "Input");
		ac.addGroup("output", "Output");
		ac.addGroup("hierarchy", "Hierarchy");
		ac.addGroup("anonymization", "Anonymization");
		ac.load();
		
		try {
			// Tries the Windows look and feel, then GTK; if both fail, the default stays.
			UIManager.setLookAndFeel(
			        "com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
			try {
				UIManager.setLookAndFeel(
						"com.sun.java.swing.plaf.gtk.GTKLookAndFeel");
			} catch (Exception e2) {
				
			}
		}
		
		setTitle("DICOM Hierarchy Builder/Anonymizer (c) 2012 Jan Example, http://tool-author.example");
		setIconImage(ImageIO.read(getClass().getResourceAsStream("/resource/logo.png")));
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		getContentPane().add(panel);
		
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		c.ipadx = 400;
		c.ipady = 300;
		
		textArea = new JTextArea();
		textArea.setEditable(false);
		scroll = new JScrollPane(textArea);
		textArea.setLineWrap(true);
		
		c.insets.bottom = 5;
		c.weighty = 1;
		c.weightx = 1;
		
		panel.add(scroll, c);
		
		JPanel panelBottom = new JPanel();
		
		BoxLayout bl = new BoxLayout(panelBottom, BoxLayout.X_AXIS);
		panelBottom.setLayout(bl);
		panelBottom.add(Box.createHorizontalGlue());
		
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(panelBottom, c);
		
		startButton = new JButton("Start");
		panelBottom.add(startButton);
		
		panelBottom.add(Box.createHorizontalStrut(5));
		
		confButton = new JButton("Configure");
		panelBottom.add(confButton);
		
		panelBottom.add(Box.createHorizontalStrut(5));
		
		quitButton = new JButton("Quit");
		panelBottom.add(quitButton);

		startButton.addActionListener(this);
		confButton.addActionListener(this);
		quitButton.addActionListener(this);
		
		// Resets the start button once the worker thread has finished on its own
		Timer t = new Timer();
		// The check needs an ended worker and an enabled button labelled Stop, so it does nothing
		// while a stop already in progress has disabled the button.
		t.scheduleAtFixedRate(new TimerTask() {			
			public void run() {
				if (anonThread != null && !anonThread.isAlive() && startButton.getText() == "Stop" && startButton.isEnabled())
					startButton.doClick();
			}
		}, 0, 500);
		
		pack();
		this.setLocationRelativeTo(null);
		
	}
	
	private void updateTextArea(final String text) {
		
		// Output can come from the worker thread, so changes are queued on the event thread. The
		// text is capped at its last 10000 characters; e.g. 10050 characters lose the first 50.
		SwingUtilities.invokeLater(new Runnable() {
			
			public void run() {
				textArea.append(text);
				String t = textArea.getText();
				if (t.length() > 10000)
					textArea.setText(t.substring(t.length() - 10000));
				scroll.getVerticalScrollBar().setValue(scroll.getVerticalScrollBar().getMaximum());
			}
			
		});
		
	}

	public void redirectSystemStreams() {
		  OutputStream out = new OutputStream() {
	 
		    @Override
		    public void write(int b) throws IOException {
		    	// Single bytes are turned into chars one at a time, while the array form decodes
		    	// with the platform default charset.
		    	updateTextArea(String.valueOf((char) b));
		    }
	 
		    @Override
		    public void write(byte[] b, int off, int len) throws IOException {
		    	updateTextArea(new String(b, off, len));
		    }
	 
		    @Override
		    public void write(byte[] b) throws IOException {
		        write(b, 0, b.length);
		    }
		  };
	 
		  // Both streams feed the same area with autoflush, so progress lines and error messages
		  // appear interleaved in the order written.
		  System.setOut(new PrintStream(out, true));
		  System.setErr(new PrintStream(out, true));
	}
	
	void handleException(Exception e) {
		System.err.println("EXCEPTION: " + e.getClass().getName() + ": " + e.getMessage());
		if (cli.printStackTrace)
			e.printStackTrace();	
	}
	
	public void actionPerformed(ActionEvent e) {
		
		try {
		
			if (e.getSource() == startButton) {
							
				if (started) {
					// stop only clears a flag, so the worker finishes its current file; joining
					// happens on a separate thread to keep the event thread responsive.
					anon.stop();
					startButton.setText("Stopping...");
					startButton.setEnabled(false);
					Thread thr = new Thread() {
						public void run() {
							try {
								anonThread.join();
							} catch (InterruptedException e) {
								if (cli.printStackTrace)
									e.printStackTrace();
							}
							
							SwingUtilities.invokeLater(new Runnable() {
								
								public void run() {
									started = false;
									startButton.setEnabled(true);
									startButton.setText("Start");
									confButton.setEnabled(true);
								}
								
							});	
						}
					};
					thr.start();
				} else if (cli.files == null && cli.indir == null) {
					JOptionPane.showMessageDialog(this, "You have to fill either files or input directory field.");
					return;
				} else {
					startButton.setText("Stop");
					confButton.setEnabled(false);						
					started = true;
					anonThread = new Thread() {
						public void run() {
							try {
								anon.start(cli, new LinkedList<String>());
							} catch (Exception e) {
								if (cli.printStackTrace)
									e.printStackTrace();
							}
						}
					};
					anonThread.start();
				}
				
			} else if (e.getSource() == confButton) {
				// Options are saved only when the dialog is confirmed.
				ac.showDialog(this.getIconImage(), "Setup");
				if (ac.isConfirmed())
					ac.save();
			} else if (e.getSource() == quitButton) {
				// While running, quitting needs confirmation because System.exit ends the worker
				// mid-run.
				if (started) {
					int res = JOptionPane.showConfirmDialog(null, "Processing will stop. Do you really want to exit?", "Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
					if (res != JOptionPane.YES_OPTION)
						return;
				}
				System.exit(0);
			}
		} catch (Exception e1) {
			handleException(e1);
		}
		
	}

	/**
	 * Queues a tray message on the event thread and does nothing before a frame has been built.
	 */
	public static void notifyUser(final String title, final String msg) {
		if (instance != null)
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					instance.icon.displayMessage(title, msg, TrayIcon.MessageType.INFO);
				}
			});
	}

	public static void main(String[] args) throws Exception {
		
		AnonymizerFrame f = new AnonymizerFrame();
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.redirectSystemStreams();
		f.setVisible(true);
		
	}

}

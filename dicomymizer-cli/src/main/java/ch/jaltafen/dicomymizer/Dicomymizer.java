/*
 * Serves as the command-line entry point. The first argument selects a mode (anonymizer, counter
 * or copyist), and the remaining arguments go to that mode's main. With no arguments it opens a
 * small Swing window whose button opens a Nii2DcmFrame, and it also prints usage text.
 */
package ch.jaltafen.dicomymizer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class Dicomymizer {

    public static void main(String[] args) throws IOException, InterruptedException {
        if (args.length < 1) {
            JFrame frame = new JFrame("Dicomymizer");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

            frame.setSize(300, 200);
            JButton button = new JButton("nii2dcm");
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
						new Nii2DcmFrame().setVisible(true);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
                }
            });
            frame.getContentPane().add(button);
            // The frame is shown on the Swing event thread. main then returns, but the program
            // stays running until the window is closed, which exits because of EXIT_ON_CLOSE.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                frame.setVisible(true);
                }
            });

            System.out.println("Usage: dicomymizer mode [modeParams...]");
            System.out.println("mode=anonymizer|counter|copyist");
            return;
        }

        // Drops the mode name. With exactly one argument the mode receives an empty array.
        String[] newArgs = Arrays.copyOfRange(args, 1, args.length);
        if (args[0].equals("anonymizer")) {
            Anonymizer.main(newArgs);

        } else if (args[0].equals("counter")) {
            Counter.main(newArgs);

        } else if (args[0].equals("copyist")) {
            Copyist.main(newArgs);

        } else {
            // An unknown mode prints a message and ends without running anything.
            System.out.println("Unrecognized mode: " + args[0]);
        }


    }

}

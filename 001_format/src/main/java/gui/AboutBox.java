/*
 * Builds a dialog owned by the given frame that shows the title from the properties.MainWindow
 * bundle, both in the title bar and as a centred label, with an OK button beneath that disposes
 * the dialog.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the main window's title, with a button that closes the box.
 */
public class AboutBox extends JDialog {

    public AboutBox(Frame owner) {
        super(owner);
        // The constructor neither sizes nor shows the dialog, so the caller must do both.
        String title = ResourceBundle.getBundle("properties.MainWindow").getString("title");
        setTitle(title);
        getContentPane().add(new JLabel(title, JLabel.CENTER), BorderLayout.CENTER);
        JButton buttonOk = new JButton("OK");
        buttonOk.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Disposing hides the dialog, which is how the about test checks that the button
                // closed it.
                dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(buttonOk);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }
}

/*
 * Builds a titled panel whose text field shows a path stored in Parameters under a Key. Clicking
 * the field opens a JFileChooser, and the chosen path is written into the field, into Parameters
 * under the current key and into ImageJ's default directory. In folder mode a second field edits
 * the key's filename pattern, which is saved back to Parameters when it loses focus. The click
 * handler and the pattern listener both use the key field, so setKey redirects both the shown
 * values and where later edits are stored.
 */
package gui.components;

import ZalteTra.Key;
import ZalteTra.Parameters;
import ZalteTra.StrDefs;
import ZalteTra.util.ClassifierFile;

import ij.io.OpenDialog;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.MouseInputAdapter;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

/**
 * Panel for the selection of path/filename. Optional, inclusion of text pane.
 */

public class PathSelectionPane extends JPanel {

    private static final long serialVersionUID = 1L;
    private final int dirFieldWidth = 30;
    private boolean getPath = true;

    private Parameters params;

    private JTextField pathField;
    private JTextField patternField;

    private String titleStr;
    private JLabel title;
    private Key key;



    /**
     * Adds TIFF, JPEG and PNG as extra filter choices; click then selects the all-files filter, so
     * these only narrow the list when the user picks one.
     */
    private void setImageFileFilter(JFileChooser chooser) {
        // image file
        FileFilter filter = new FileNameExtensionFilter("Tiff file", "tif", "tiff");
        chooser.addChoosableFileFilter(filter);

        filter = new FileNameExtensionFilter("JPEG file", "jpg", "jpeg");
        chooser.addChoosableFileFilter(filter);

        filter = new FileNameExtensionFilter("PNG file", "png");
        chooser.addChoosableFileFilter(filter);
    }



    public PathSelectionPane(Parameters params, String titleStr, Key key, String pathToolTip, boolean fileSel) {
        this(params, titleStr, key, "Pattern", pathToolTip, fileSel);
    }


    /**
     * With fileSel true a click picks a single file and no pattern row is built, so patternField
     * stays null; with fileSel false a click picks a folder, and a pattern label and field follow
     * the path field.
     */
    public PathSelectionPane(Parameters params, String titleStr, Key key, String pattern, String pathTiptext, boolean fileSel) {
        super();

        this.params = params;
        this.titleStr = titleStr;
        this.key = key;
        if (titleStr == StrDefs.CLASSIFIER_WRITE || titleStr == StrDefs.CLASSIFIER_READ) {
            getPath = false;
        }

        // Two MigLayout columns with the second growing: title and path field span both, while the
        // pattern label takes the first column and its field fills the rest.
        setLayout(new MigLayout("", "[][grow, fill]"));

        pathField = new JTextField(dirFieldWidth);
        pathField.setToolTipText(pathTiptext);
        if (fileSel) {
            pathField.addMouseListener(fileListener);
        } else {
            pathField.addMouseListener(pathListener);
        }
        fileSelectSetup(pathField, key);

        title = new JLabel(titleStr);
        add(title, "growx, span 2, push, wrap");
        add(pathField, "span 2, growx, push, wrap");

        if (!fileSel) {
            JLabel patternLabel = new JLabel(pattern);
            add(patternLabel, "");

            patternField = new JTextField();
            patternField.setText(Parameters.getPattern(key));
            patternField.setToolTipText(StrDefs.PATTERN_TIP_TEXT);
            textFocusSetup(patternField, patternListener, key);
            add(patternField, "growx, span, push, wrap");
        }
    }

    // Params key + path to change previous values
    public void setKey(Key key) {
        // Later clicks and pattern edits are stored under the new key; the pattern field is
        // refreshed only when it exists, that is, in folder mode.
        this.key = key;
        fileSelectSetup(pathField, key);

        String text = Parameters.getPattern(key);
        if (patternField != null) {
            patternField.setText(text);
        }
    }

    // Title of the panel
    public void setTitle(String titleStr) {
        title.setText(titleStr);
        this.titleStr = titleStr;
    }

    // Path to change the previous one
    public void setPath(Key key) {
        // Refreshes only the shown path; this.key is left unchanged, so the next selection is
        // still stored under the previous key.
        fileSelectSetup(pathField, key);
    }


    /**
     * Shows the chooser until a non-empty path is chosen or the user cancels. With getPath true a
     * folder is returned even when a file is picked; otherwise ClassifierFile.checkFile turns the
     * picked file into the stored path, and an empty result reopens the dialog.
     */
    private void click(MouseEvent e, boolean getPath) {

        boolean cancelled = false;

        try {
            // Switches the application's look and feel to the cross-platform one before the
            // chooser is built; a failure is only printed and the current look stays.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
            ex.printStackTrace();
        }

        JFileChooser chooser = new JFileChooser();
        // Starts in the field's folder, or in the parent of a file path, e.g. /data/run1/a.tif
        // opens /data/run1; for an empty field getParentFile is null and JFileChooser falls back
        // to the user's default directory.
        File pfile = new File(pathField.getText());
        if (pfile.exists() && pfile.isDirectory()) {
            chooser.setCurrentDirectory(pfile);
        } else {
            chooser.setCurrentDirectory(pfile.getParentFile());
        }
        chooser.setDialogTitle(titleStr);
        setImageFileFilter(chooser);
        chooser.setAcceptAllFileFilterUsed(true);
        chooser.setFileFilter(chooser.getAcceptAllFileFilter());
        if(getPath) {
            chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        } else {
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        }

        JTextField src = (JTextField) e.getSource();
        String path = "";
        while(path.isEmpty() && !cancelled) {
            int chooserOutput = chooser.showOpenDialog(chooser);
            if (chooserOutput == JFileChooser.APPROVE_OPTION) {
                File file = chooser.getSelectedFile();
                if (getPath) {
                    // Picking /data/run1/a.tif stores /data/run1; picking a folder stores it as
                    // is.
                    if (file.isFile()){
                        path = file.getParent();
                    } else {
                        path = file.toString();
                    }
                } else {
                    path = ClassifierFile.checkFile(file);
                }

                if (!path.isEmpty()) {
                    // The previous text is kept because for the classifier key it becomes
                    // OLD_CLASSIFIER_NAME, which Processor.analyzer loads when the new classifier
                    // file does not exist.
                    String oldPath = src.getText();
                    src.setText(path);
                    Parameters.setPath(key, path);
                    OpenDialog.setDefaultDirectory(path);
                    if (key == Key.CLASSIFIER_NAME) {
                        Parameters.setPath(Key.OLD_CLASSIFIER_NAME, oldPath);
                    }
                }

            } else if (chooserOutput == JFileChooser.CANCEL_OPTION) {
                // Cancel ends the loop; any other result, such as an error, shows the dialog
                // again.
                cancelled = true;
            }
        }
    }


    public MouseInputAdapter pathListener = new MouseInputAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
            click(e, true);
        }
    };


    public FocusAdapter patternListener = new FocusAdapter() {
        @Override
        public void focusLost(FocusEvent e) {
            JTextField src = (JTextField) e.getSource();
            String text = src.getText();
            // Stores the pattern under the key current when focus leaves, so an edit made after
            // setKey goes to the new key.
            Parameters.setPattern(key, text);
        }
    };


    private void textFocusSetup(JTextField field, FocusListener listener, Key key) {
        field.addFocusListener(listener);
    }


    public MouseInputAdapter fileListener = new MouseInputAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
            click(e, false);
        }
    };


    private void fileSelectSetup(JTextField field, Key key) {
        field.setText(Parameters.getPath(key));
    }
}

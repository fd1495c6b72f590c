/*
 * Builds the ZalteTra dialog where the user picks training or analysis mode, input, classifier,
 * label and output paths, then presses Run. The radio-button listeners keep the mode field, the
 * shared static Parameters flags, the input key and the visible card in step with each other. In
 * training, Run checks the classifier file and the folders, then builds a Processor and loads the
 * ground truth and the input image. It then opens a confirmation dialog whose Yes button trains a
 * Weka classifier. In analysis, Run builds a Processor and calls its analyzer.
 */
package gui;

import ZalteTra.Key;
import ZalteTra.Parameters;
import ZalteTra.RunningMode;
import ZalteTra.StrDefs;
import ZalteTra.util.ClassifierFile;
import ZalteTra.util.DataAccess;

import genex.lib.imagereader.FileImgReader;
import genex.lib.imagereader.ImageReader;

import gui.components.ButtonGrp;
import gui.components.PathSelectionPane;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.WindowManager;
import ij.process.ImageStatistics;

import inputprocessor.Processor;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.miginfocom.swing.MigLayout;

import weka.core.Instances;

public class DialogTraining extends JDialog implements ActionListener{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Settings object passed to every new Processor. Most paths are still read through static
	 * Parameters methods.
	 */
	private Parameters params;
	
	private JTextField patternLab = new JTextField(); //text field for the pattern of the label
	private boolean processData = true;
	
	/**
	 * Ground truth and input image loaded by the most recent training Run.
	 */
	private ImagePlus gt;
	private ImagePlus img;	
	@SuppressWarnings("unused")
	private ImageStack[] imgResult;	
	
	/**
	 * Replaced on every Run. The confirm dialog's listeners read this field when clicked, so they
	 * act on the latest Processor.
	 */
	private Processor processor;
	private ButtonGrp startinfo;
	
	//start and about button
	private JButton startBtn = new JButton("Run");
	private JButton saveBtn = new JButton("Save");
	private JButton loadBtn = new JButton("Load");
	private JButton infoBtn = new JButton("About");
	
    private JRadioButton btnTraining = new JRadioButton(StrDefs.TRAINING);
    private JRadioButton btnAnalysis = new JRadioButton(StrDefs.ANALYSIS, true);
    /**
     * Starts as ANALYSIS to match the preselected radio button. Only the two radio listeners
     * change it.
     */
    private RunningMode mode = RunningMode.ANALYSIS;
    
	/**
	 * Builds a reader with getByImage true, so only one label file is opened rather than the whole
	 * folder as a stack. Returns false and shows a warning when that image is not 8-bit grayscale.
	 */
	private  boolean verifyLabelFile(Parameters p) {
		// checks if the label image in the ground truth folder is suitable for training
	    	boolean result = true;
	    	String labelPath = Parameters.getPath(Key.GT_DIR);
	    	String labelPattern = Parameters.getPattern(Key.GT_DIR);
	    	ImageReader lblReader = new FileImgReader(new DataAccess(labelPath,labelPattern), true);
	    	ImagePlus img = lblReader.getImage();
    	
	    	// Only 8-bit grayscale label images pass. Only the first file that matches the label
	    	// pattern is checked.
	    	if (img.getType() != ImagePlus.GRAY8) {
	    		JOptionPane.showMessageDialog(	null, StrDefs.RGB_GT_WARN,
									StrDefs.WARNING,
									JOptionPane.WARNING_MESSAGE);
	    		result = false;
	    	}
	    	return result;
	}

	/**
	 * Raises the window of ImageJ's current image. With no current image, raises the window titled
	 * by the training data's old title. Does nothing when that title is empty.
	 */
	private void windowToFront(Parameters p) {
	    	String oldTitle = Parameters.getData(Key.IN_TRAINING).getOldTitle ();
	    	ImagePlus cur = WindowManager.getCurrentImage();
	    	if (cur != null) {
	    		WindowManager.toFront((Frame) WindowManager.getWindow(cur.getTitle()));
	    	} else if (!(oldTitle.isEmpty())){
	        WindowManager.toFront((Frame) WindowManager.getWindow(oldTitle));
	    	}
	}

	/**
	 * The dialog is non-modal, so actionPerformed returns while the user decides. Training starts
	 * only on Yes. No, or closing the window, re-enables Run and cancels the processor.
	 */
	private void confirm (JButton startBtn){
		Frame f = null;
		JDialog dialog = new JDialog( f, "Confirm data", false);
		dialog.addWindowListener( new WindowAdapter(){
	        public void windowClosing(WindowEvent e){
	            startBtn.setEnabled(true);
		    	processor.cancel ();
	            super.windowClosing(e);
	        }
	    });
		Container cp = dialog.getContentPane();
		cp.setLayout(new BorderLayout());
		
		JLabel l = new JLabel(StrDefs.CONFIRM_DATA_SEL);
		cp.add (l, BorderLayout.NORTH);
		
		JPanel p = new JPanel();
		p.setLayout(new FlowLayout());
		//yes button
		JButton yes = new JButton(StrDefs.USE_DATA);
		yes.addActionListener( new ActionListener() {
						public void actionPerformed( ActionEvent e) {
							dialog.dispose();

							//if yes and we want to train
							if (mode == RunningMode.TRAINING){
								
								Instances set = processor.datasetForTraining();	
								
								processor.wekaTrainer(set, startBtn);									
							}
						} });
		p.add(yes);
		//no button
		JButton no = new JButton(StrDefs.CANCEL_SEL);
		no.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e) {
				startBtn.setEnabled(true);
		    	processor.cancel ();
		        	dialog.dispose();
		        } });
		p.add(no);
		
		cp.add (p, BorderLayout.SOUTH);
		
		dialog.pack();
		dialog.setLocationRelativeTo(null);
		dialog.setVisible (true);
		dialog.toFront();
	}

	/**
	 * True when a file exists at the configured classifier path.
	 */
	private boolean classCheckExist (){
				
		File cls = new File(Parameters.getPath (Key.CLASSIFIER_NAME));
        return  cls.exists ();
	}
	
	@Override
	public void actionPerformed (ActionEvent e) {
		if (e.getSource()== startBtn){//start classification and training
			if (mode == RunningMode.TRAINING) {
				
          	 // With no file, or once already confirmed, the flag is set true here. With an
          	 // unconfirmed existing file only checkFile runs, and training goes on below only if
          	 // classifierConfirmed is true by then.
          	 if (classCheckExist () && !Parameters.classifierConfirmed){
       			//file exist, use it?
               	ClassifierFile.checkFile (new File(Parameters.getPath (Key.CLASSIFIER_NAME)));								 
                } else {
               	Parameters.classifierConfirmed = true;
                }
          	 
          	 //input and label folder must differ unless a label pattern is given
          	 if ( (Parameters.getPath (Key.IN_TRAINING).equals(Parameters.getPath (Key.GT_DIR))) && 
            		(Parameters.getPattern(Key.GT_DIR).equals("") )){
            			 IJ.error (StrDefs.SAME_DIR_ERROR);
            			 return;
            		 }
             	
				if (Parameters.classifierConfirmed){									
					// Run stays disabled until the confirm dialog's No or close re-enables it.
					startBtn.setEnabled(false);					
					windowToFront(params);
					
					//init trainer and get gound truth
					processor = new Processor(params, mode);
					
					gt = processor.getGT();
					
					ImageStatistics stats = gt.getStatistics();
					// A maximum label value of 1 means binary labels. EXO is dropped and ISL maps
					// to 1, BG to 0. Example: a label image holding only 0 and 1 gives two
					// classes, while one reaching 2 leaves the map as it was. gtMap is static, so
					// the change stays for later runs.
					if (stats.max == 1){
						Parameters.gtMap.remove(Parameters.GT.EXO);
						Parameters.gtMap.put(Parameters.GT.ISL,1);
						Parameters.gtMap.put(Parameters.GT.BG,0);
					} 
															
					img = processor.getImg(gt);
					
					// Draws the ground-truth regions over the input image so the user can judge
					// the selection before confirming.
					processor.roisToOverlay (gt, img);		
					//confirm data selection and train classifier if needed
					confirm (startBtn);
				}
			} else {	//analysis
				// The flag is saved, cleared for this run, and put back after analyzer returns.
				boolean saveGTFlag = Parameters.gtFromImageName;
				Parameters.gtFromImageName = false;	//force simple analysis
				
								
				windowToFront (params);
								
				processor = new Processor(params, mode);
				
				img = processor.getImg(null);
								
				processor.analyzer(startBtn);
				//restore original flag
				Parameters.gtFromImageName = saveGTFlag;
			}	
		} 		
	}
	
	/**
	 * The controls live on a separate JDialog p. defaultMode picks the first input key and the
	 * visible card.
	 */
	public DialogTraining(Parameters params, RunningMode defaultMode){      
        this.params = params;
        
        JDialog p = new JDialog();
        p.setLayout(new MigLayout("wrap 1","grow, fill, push",""));
        p.setTitle("ZalteTra");
		
        //create buttons for selecting running mode
        ButtonGroup modeSelRadio = new ButtonGroup();
        modeSelRadio.add (btnAnalysis);
        modeSelRadio.add (btnTraining);
        ButtonGrp modeSel = new ButtonGrp();
        modeSel.add(btnAnalysis);
        modeSel.add(btnTraining);
        p.add(modeSel);

        
   	//create the folder selection panel
    	Key key = (defaultMode == RunningMode.ANALYSIS) ?  Key.IN_ANALYSIS : Key.IN_TRAINING;    	
      	final PathSelectionPane fileDirSel = new PathSelectionPane(params, StrDefs.INPUT_FOLDER, key, "", false);
       p.add(fileDirSel);
       
       final PathSelectionPane classifierSel = new PathSelectionPane(params, StrDefs.CLASSIFIER_READ, Key.CLASSIFIER_NAME, StrDefs.CLASSIFIER_SEL_TOOLTIP, true);
       p.add(classifierSel);
       	
       //create panels for label or result selection
       final CardLayout  c1 = new CardLayout();
	   final JPanel labOrRes = new JPanel (c1);

 	   final PathSelectionPane labelDirSel = new PathSelectionPane(params, StrDefs.LABEL_FOLDER, Key.GT_DIR, StrDefs.LABEL_PATH_TOOLTIP, false);

	   labOrRes.add (labelDirSel);
       //output path
       final PathSelectionPane outfolder = new PathSelectionPane(params, StrDefs.OUTPUT_FOLDER, Key.OUTPUT, "File suffix", StrDefs.OUTPUT_PATH_TIP, false);
       labOrRes.add(outfolder);
       p.add (labOrRes);
        
  	   if (defaultMode == RunningMode.ANALYSIS){
  		 c1.last(labOrRes);
       }else {
    	   c1.first(labOrRes);
       }
  	
       //save and load buttons
       ButtonGrp saveload = new ButtonGrp();
       saveload.hSetup(this.saveBtn,this.loadBtn);
       p.add(saveload); 
       
       //start buttons
       try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException | InstantiationException
				| IllegalAccessException | UnsupportedLookAndFeelException e) {
			// If the system look and feel cannot be set, the error is printed and the current one
			// stays.
			e.printStackTrace();
		}
	   this.startBtn.setBackground(Color.GREEN);

 	   this.startinfo = new ButtonGrp();
 	   
       // Only Run is wired to this class, so actionPerformed handles Run clicks alone.
       this.startBtn.addActionListener(this);

       this.startinfo.vSetup(this.startBtn,this.infoBtn);
       p.add(this.startinfo);
       
       p.pack();
       p.setVisible(true);
      
       btnAnalysis.addActionListener(new ActionListener() {
                @Override
       		public void actionPerformed(ActionEvent e) {
       			mode = RunningMode.ANALYSIS;
       			Parameters.classifierOwriteCheck = false;	//dont overwrite current classifier
       			Parameters.resizeOnRead = false;
       			classifierSel.setTitle (StrDefs.CLASSIFIER_READ);
       			//an existing classifier is required, prefer the current one over the last one
       			File newClasf = new File(Parameters.getPath(Key.CLASSIFIER_NAME));
       			File oldClasf = new File(Parameters.getPath(Key.OLD_CLASSIFIER_NAME));
       			// With neither classifier file present, an error is shown but the input key and
       			// card still switch. Otherwise the current classifier is preferred over the old
       			// one.
       			if (!newClasf.exists() && !oldClasf.exists()){
       				IJ.error (StrDefs.SEL_EXISTING);       				
       			} else {
       				classifierSel.setPath (newClasf.exists()? Key.CLASSIFIER_NAME: Key.OLD_CLASSIFIER_NAME);
       			} 
      			fileDirSel.setKey(Key.IN_ANALYSIS);
      			
      			c1.last(labOrRes);
      		}
      	});
       btnTraining.addActionListener(new ActionListener(){
                @Override
       		public void actionPerformed(ActionEvent e) {
       			mode = RunningMode.TRAINING;
                    // Training turns on the overwrite check and resizing on read, and shows the
                    // label-folder card.
                    Parameters.classifierOwriteCheck = true;	//write classifier from user
                    Parameters.resizeOnRead = true;
                    fileDirSel.setKey(Key.IN_TRAINING);
                    classifierSel.setTitle (StrDefs.CLASSIFIER_WRITE);
       			c1.first(labOrRes);
       		}
      	});
       // Training as default mode is set up as a click on its button does
       if (defaultMode == RunningMode.TRAINING) {
    	   // doClick runs the training listener, so mode, the static flags, the key and the card
    	   // all match. The analysis default clicks nothing and keeps the static flags as they
    	   // were.
    	   btnTraining.doClick();
       }
	}
}

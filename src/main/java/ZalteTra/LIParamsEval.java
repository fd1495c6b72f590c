/*
 * Computes size measures for segmented objects from the Major, Minor, Angle and Area columns of
 * the ImageJ results table, scaled from pixels to µm by pixel size divided by magnification.
 * Either paramsEval overload reads the shared table from ResultsTable.getResultsTable() rather
 * than the table passed to the constructor, copies the columns and hands them to evaluate.
 * evaluate fills index-aligned per-object arrays (ellipse, prolate ellipsoid and equivalent-sphere
 * values), their sums and two histograms. evaluateIEQ and then getCsvRow must be called only after
 * one of the paramsEval overloads, since they read hDiam, hLAvg, the volume arrays and eqDiameter.
 */
package ZalteTra;

import ij.measure.ResultsTable;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;

public class LIParamsEval {
	    /**
	     * Volume in µm³ of a sphere of radius 75 µm: 4/3·π·421875 ≈ 1,767,146. evaluateIEQ divides
	     * each object's volume by it.
	     */
	    double volumeSp150 = ((4F / 3F) * Math.pow(75, 3.0) * Math.PI);
	    double[] areaEllip;
	    /**
	     * Mean of the major and minor axes in µm, which gives the second histogram.
	     */
	    double[] lAvg; //"Avg major+minor"	
	    double[] volumeEllip;
	    double[] volumeEllip_uL;
	    double[] aScale; //major
	    double[] bScale; //minor
	    
	    /**
	     * Pixel count from the Area column times the pixel area in µm².
	     */
	    double[] areaMikro; //from pixels
	    
	    double[] eqRadius;	//equiv. radius
	    double[] eqDiameter;
	    double[] volumeSph; //sphere
	    double[] volumeSph_uL; //sphere
	    double[] ieqPerIsletEll; //ellipsoid, per islet
	    double[] ieqPerIsletSph; //sphere, per islet
	    private ResultsTable rt;
	    private float dXpixNorm;
	    private float optMagnif;
	    private float thrDiam;	    
	    /**
	     * Counts of eqDiameter per histogram bin. evaluateIEQ multiplies bin i by the i-th of its
	     * 15 conversion factors, so its length must not exceed 15.
	     */
	    public int[] hDiam;
	    /**
	     * Counts of lAvg per bin. evaluateIEQ walks it with hDiam's length, so it must be at least
	     * that long.
	     */
	    public int[] hLAvg;
	    	
	    /**
	     * Each sum is refreshed on every evaluate call. The two volume sums are in µL, and the two
	     * area sums are in µm².
	     */
	    double sumVolumeEll;
	    double sumVolumeSph;
	    double sumAreaPixel;
	    double sumAreaEll;
	    double totIEQEll;
	    
	    public LIParamsEval(ResultsTable rt, float dXpixNorm, float optMagnif) {
	    	this.rt = rt;
	    	this.dXpixNorm = dXpixNorm;
	    	this.optMagnif = optMagnif;
	    	thrDiam = 0;	  
	    }
	    
	    /**
	     * Keeps only the rows whose rounded "Number" value equals sliceNo and keeps them in table
	     * order. Without a "Number" column, no row matches. evaluate then gets empty arrays and
	     * every sum is 0.
	     */
	    public void paramsEval(int sliceNo) {
	    	ResultsTable rt = ResultsTable.getResultsTable();
	    	final float[] slices = rt.columnExists("Number") ? rt.getColumn(rt.getColumnIndex("Number")) : new float[0];
	    	// Counting first sizes the arrays exactly: with Number values 1, 1, 2 and sliceNo 1,
	    	// len is 2.
	    	final int len = (int) 
	    			IntStream.range(0, slices.length)
	    			.map(j -> Math.round(slices[j])) //slice number			
	    			.filter(x -> x == sliceNo) //select the current slice number		
	    			.count();	    	
	    	
	    	float[] aVec = new float[len];
	    	float[] bVec = new float[len];
	    	float[] angle = new float[len];
	    	float[] area = new float[len];
	    	int majorIdx = rt.getColumnIndex("Major");
	    	int minorIdx = rt.getColumnIndex("Minor");
	    	int angleIdx = rt.getColumnIndex("Angle");
	    	int areaIdx = rt.getColumnIndex("Area");
	    	// Next free slot in the compact arrays. It advances only on matching rows, so it ends
	    	// equal to len.
	    	int row=0;
	    	for (int i = 0; i < slices.length; i++) {
	    		if (Math.round(slices[i]) == sliceNo) {
			    	aVec[row] = (float)rt.getValueAsDouble(majorIdx, i);
			    	bVec[row] = (float)rt.getValueAsDouble(minorIdx, i);
			    	angle[row] = (float)rt.getValueAsDouble(angleIdx, i);
			    	area[row] = (float)rt.getValueAsDouble(areaIdx, i);
	    			row++;
	    		}
	    	}		    		    		    		    		
	    	evaluate(aVec, bVec, angle, area);	    		
	    }    
	    
	    /**
	     * Uses every row of the table with no slice filter.
	     */
	    public void paramsEval() {
	    	ResultsTable rt = ResultsTable.getResultsTable();	    	
	    	float[] aVec = rt.getColumn(rt.getColumnIndex("Major"));
	    	float[] bVec = rt.getColumn(rt.getColumnIndex("Minor"));
	    	float[] angle = rt.getColumn(rt.getColumnIndex("Angle"));
	    	float[] area = rt.getColumn(rt.getColumnIndex("Area"));
    		evaluate(aVec, bVec, angle, area);
	    }

		private void evaluate(float[] aVec, float[] bVec, float[] angle, float[] area) {
	    	
	    	// Side of one pixel in µm, using both pixel size and magnification, and its area in µm².
	    	// With 2 µm pixels at magnification 1 the area is 4.
	    	float dPixNorm = dXpixNorm/optMagnif;
	    	double sPixNorm = Math.pow(dPixNorm, 2);	    	
	    	// The Area column sets the object count. aVec and bVec must be at least this long.
	    	int length = area.length;
	    	areaEllip = new double[length]; 
	    	volumeEllip = new double[length];
	    	volumeEllip_uL = new double[length];
	    	lAvg = new double[length]; 
	    	aScale = new double[length]; 
	    	bScale = new double[length];
	    	areaMikro = new double[length];
	    	
	    	eqRadius = new double[length];
	    	eqDiameter = new double[length];
	    	volumeSph = new double[length];
	    	volumeSph_uL = new double[length];
	    	
	    	for (int i=0; i<area.length; i++) {
	    		double a = aVec[i];
	    		double b = bVec[i];
	    		// Ellipse with semi-axes a/2 and b/2. For a=20, b=10 and 1 µm pixels: 10·5·π ≈
	    		// 157.1 µm².
	    		areaEllip[i] =  (a/2)*(b/2)*Math.PI*sPixNorm; //  pixels: micro-m^2	    		
	    		lAvg[i] = (dPixNorm * (a+b)/2); //major, minor: micro-m	    		
	    		// Prolate ellipsoid with semi-axes a/2, b/2, b/2 in µm³, scaled like the areas. For a=20,
	    		// b=10, 1 µm pixels and magnification 1: 4/3·π·10·5·5 ≈ 523.6.
	    		volumeEllip[i] = (4F/3F)*Math.pow(dPixNorm, 3.0)*(a/2)*(b/2)*(b/2)*Math.PI;	  
	    		// Dividing the µm side by 1000 gives mm, and mm³ equals µL. So 523.6 µm³ becomes
	    		// about 5.236e-7 µL.
	    		volumeEllip_uL[i] = (4F/3F)*Math.pow(dPixNorm/1000F, 3.0)*(a/2)*(b/2)*(b/2)*Math.PI;
	    		aScale[i] = a*dPixNorm; //major
	    		bScale[i] = b*dPixNorm; //minor
	    		areaMikro[i] = area[i]*sPixNorm;
	    		// Radius of the circle with the same area. 314.16 µm² gives radius 10 and diameter
	    		// 20, and its sphere volume is about 4188.8 µm³.
	    		eqRadius[i] = Math.sqrt(areaMikro[i]/Math.PI);
	    		eqDiameter[i] = 2*eqRadius[i];
	    		volumeSph[i] = (4F/3F)*Math.PI*Math.pow(eqRadius[i], 3.0);
	    		volumeSph_uL[i] = (4F/3F)*Math.PI*Math.pow(eqRadius[i]/1000, 3.0);
	    	}
	    	
	    	 sumVolumeEll = DoubleStream.of(volumeEllip_uL).sum();
	    	 sumVolumeSph = DoubleStream.of(volumeSph_uL).sum();
	    	 sumAreaPixel = DoubleStream.of(areaMikro).sum();
	    	 sumAreaEll = DoubleStream.of(areaEllip).sum();	    	
	    	 
	    	 // Bins the equivalent diameters and the mean axes with the same histogram object.
	    	 RicordiHistogram h = new RicordiHistogram();
	    	 hDiam = h.getHistogram(eqDiameter);
	    	 hLAvg = h.getHistogram(lAvg);	 
		}
		
		public void evaluateIEQ() {
	    	 // Factors are paired with histogram bins by index. Objects in bin 0 contribute
	    	 // nothing.
	    	 double[] ieqConvFact = {0.000, 0.167, 0.648, 1.685, 3.500, 6.315, 10.352, 15.833, 23.000, 32.000, 43.000, 57.000, 73.000, 92.000, 113.000};
	    	 
	    	 double[] ieqPerRange = IntStream.range(0, hDiam.length).mapToDouble(i -> hDiam[i]*ieqConvFact[i]).toArray(); 
	    	 double[] ieqPerRangeLAvg =  IntStream.range(0, hDiam.length).mapToDouble(i -> hLAvg[i]*ieqConvFact[i]).toArray();
	    	 double totIEQ = DoubleStream.of(ieqPerRange).sum();
	    	 double totIEQLAvg = DoubleStream.of(ieqPerRangeLAvg).sum();
	    	 
	    	 // Each object's volume expressed as a fraction of the 150 µm reference sphere. An
	    	 // ellipsoid of 523.6 µm³ gives about 0.0003, and a 150 µm sphere gives 1.0.
	    	 ieqPerIsletEll = DoubleStream.of(volumeEllip).map(x -> x/volumeSp150).toArray(); //ellipsoid
	    	 ieqPerIsletSph = DoubleStream.of(volumeSph).map(x -> x/volumeSp150).toArray(); //sphere
	    	 totIEQEll = DoubleStream.of(ieqPerIsletEll).sum();	  	 
		}

		/**
		 * One row of ricordi.csv in the order of its header, for the islets of the last
		 * paramsEval(sliceNo) and evaluateIEQ().
		 */
		public List<Object> getCsvRow(String image) {
			// One timestamp supplies both the date and time columns, so they cannot disagree
			// across midnight.
			LocalDateTime now = LocalDateTime.now();
			// Values follow CSV_GENERAL_HEADER; the two empty strings fill Note and Operator. The
			// islet count is the length of eqDiameter.
			List<Object> row = new ArrayList<>(Arrays.asList(image, now.toLocalDate(),
					now.format(DateTimeFormatter.ofPattern("HH:mm:ss")), dXpixNorm,
					"", "", eqDiameter.length, totIEQEll, DoubleStream.of(ieqPerIsletSph).sum()));
			// The histogram counts follow the nine general columns. StrDefs gives no header names
			// for them.
			IntStream.of(hDiam).forEach(row::add);
			return row;
		}

		/**
		 * Returns the internal array itself, so callers see later evaluate results through it.
		 */
		public double[] getEqDiameter() {
			return eqDiameter;
		}
}

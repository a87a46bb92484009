package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.DynamicEvent;
import com.xj.anylogic.engine.EventCondition;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.TextAlignment;
import com.xj.anylogic.engine.presentation.UtilitiesColor;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.InPort;
import com.xj.anylogic.libraries.enterprise.OutPortPush;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.ObjectInputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Waiting block for pedestrians.
 * Pedestrians entering this block wait until the delay expires (TYPE_DELAY) or
 * until completed() or free() is called on this block (TYPE_MANUAL).
 */
public class PedCmdWait<T extends Ped> extends AgentBase implements PedestrianListener, PedTaskQueue {

	/**
	 * Scheduled once per pedestrian in TYPE_DELAY mode. ped records whom to release when it fires.
	 */
	public static class DelayEvent<T extends Ped> extends DynamicEvent {
		//instance var
		public Ped ped;

		public DelayEvent(PedCmdWait self, double delay, Ped ped) {
			super(self, delay);
			this.ped = ped;
		}
		
		@Override
		@AnyLogicInternalCodegenAPI
		public void execute(){
			// The base event logic runs first, then the block releases the pedestrian through
			// completed().
			super.execute();
			PedCmdWait self = (PedCmdWait) getAgent();
			self.on_DelayEvent_xjal(ped);
		}		
		@AnyLogicInternalCodegenAPI
		private static final long serialVersionUID = 578865518375638763L;
	}
	
	
	/** The way the waiting should be ended. <br>
	 *  Value: <ul>
	 * 	<li> 0 - pedestrian waits for the delay returned by delay()
	 *	<li> 1 - pedestrian waits until completed() or free() is called on this block */
	public int type;
	
	/** 0 - pedestrian waits for the delay returned by delay() */
	public static final int TYPE_DELAY = 0;
	/** 1 - pedestrian waits until completed() or free() is called on this block */
	public static final int TYPE_MANUAL = 1;
	/** Whether canceled pedestrians are also removed from their group */
	boolean releaseOnRemove;
	
	/** Pedestrians currently waiting in this block */
	private HashSet<T> waitingPeds = new HashSet<T>();
	/** in port monitor */
	public EventCondition inMonitor = new EventCondition(this);
	@AnyLogicInternalCodegenAPI
	public int _type_DefaultValue_xjal() {
		return 0;
	}

	/**
	 * Set the variable <code>type</code> of the agent.
	 * @param type the variable new value
	 */
	public void set_type(int type) {
		// Skips onChange when the value is unchanged. onChange makes inMonitor re-evaluate its
		// condition.
		if(type == this.type)
			return;
		this.type = type;
		onChange();

	}

	private void placeholderHook(){
	}
	
				
	@AnyLogicInternalCodegenAPI
	private static void placeholderStaticHook(){
	}
	
	
			
	/**
	 * Event time function of DelayEvent event<br>
	 * <br><b>Notes:</b><ul>
	 * <li> This function is executed for each pedestrian once it has come to this block and type is TYPE_DELAY.
	 * By default the delay is uniformly distributed between 2 and 3 seconds.
	 * </ul>
	 *  
	 *  @return number of time units delay should last. 
	 *  
	 *  */
	public double delay(Ped ped){		
														
		// second() gives one second in model time units. With a seconds time unit the delay lies
		// between 2 and 3; with minutes, between about 0.033 and 0.05.
		return uniform(
		                2 * second(),
		                3 * second());
	}
	
	/**
	 * Event action of DelayEvent event<br>
	 * 
	 */
	@AnyLogicInternalCodegenAPI
	public void on_DelayEvent_xjal(Ped ped){
																		// A delay that expires after the pedestrian has
																		// already left does nothing, since completed() only
																		// acts on pedestrians still in waitingPeds.
																		completed(ped);
	}
	
	/**
	 * This function is executed every time a pedestrian enters the command wait block.<br>
	 * 
	 */
	public void onEnter(T ped){
														
													
																										
	}
	
	/**
	 * This function is executed every time a pedestrian exits this block through the out port (waiting is complete).<br>
	 * 
	 */
	public void onExit(T ped){
														
													
																										
	}
	
	/**
	 * This function is executed every time a pedestrian exits the command wait block because it was canceled.<br>
	 * 
	 */
	public void onCancel(T ped){
														
													
																										
	}
	
	@Override
	public void setParametersToDefaultValues(){
		super.setParametersToDefaultValues();	
		type = _type_DefaultValue_xjal();
	}
	
	/**
	 * Override this function to set parameters for any custom agent classes.<br>
	 * 
	 * @param parameterName identifier of the parameter
	 * @param value new value of the parameter
	 * @param callOnChange if true then the parameter is set via set_type(), which triggers onChange()
	 * @return true if the parameter was found, false otherwise
	 * 
	 */
	@Override
	public boolean setParameter(String parameterName, Object value, boolean callOnChange){
		if("type".equals(parameterName)){
			
			// value must be a Number; anything else fails with ClassCastException. Only the
			// set_type path triggers onChange.
			if(callOnChange) set_type(((Number)value).intValue());
			else type = ((Number)value).intValue();
			return true;
		}
		else return super.setParameter(parameterName, value, callOnChange);
	}
	
	/**
	 * @exclude
	 * */
	@Override
	@AnyLogicInternalCodegenAPI
	public String getNameOf(EventCondition condition){
	
		if(condition == inMonitor){
			return "inMonitor";
		}
		else return super.getNameOf(condition);
	}
	
	/**
	 * @exclude
	 *  */
	@Override
	@AnyLogicInternalCodegenAPI
	public boolean testConditionOf(EventCondition condition){
	
		if(condition == inMonitor){
			// inMonitor fires while the in port reports an entity ready.
			return in.isEntityReady();
		}
		else return super.testConditionOf(condition); 
	}
	
	/**
	 * @exclude
	 *  */
	@Override
	@AnyLogicInternalCodegenAPI
	public void executeActionOf(EventCondition condition){
	
		if(condition == inMonitor){
			Ped ped;
			// The monitor can fire with no entity to take. It is restarted so it keeps watching
			// the port.
			if((ped = (Ped) in.getEntity()) == null){
				inMonitor.restart();
				return;
			}
			// model is set before onEnter, so the callback already sees this block as the
			// pedestrian's model. The out and ccl ports set it back to null when the pedestrian
			// leaves.
			ped.model = this;
			onEnter((T)ped);
			// Keeps the pedestrian heading for its current target coordinates while it waits.
			ped.setTargetAndHeading(ped.targetX, ped.targetY, 0.1);
			// The pedestrian is added only after onEnter returns, so size() and contains() do not
			// include it inside onEnter.
			waitingPeds.add((T)ped);
			
			// type is read at entry, so changing it later affects only pedestrians that enter
			// afterwards. In manual mode no event is scheduled, and the pedestrian stays until
			// completed(), free() or cancel() is called.
			if(type==TYPE_DELAY){
				
				create_DelayEvent(
		                ((delay(
		                ped))),
		                ped);
				
			}
			// Restarted after each entry so the next ready pedestrian at in is taken.
			inMonitor.restart();
		}
		else super.executeActionOf(condition);
	}
	
	/**
	 * Creates a DelayEvent event for the pedestrian, scheduled after the given delay.<br>
	*/
	public DelayEvent create_DelayEvent(double delay,Ped ped){
		return new DelayEvent((PedCmdWait)this, delay,ped);
	}
		
	
	/**
	 * Cancel serving of one or all pedestrians currently waiting on this block.<br>
	 * Modifiers: public
	 * 
	 * 
	 * @param ped pedestrian to cancel service for. If null then all peds will be canceled.
	 * 
	 */
	
	@Override
	public void cancel(Ped ped){
		// The group branch runs only when releaseOnRemove is set. It then cancels every member of
		// the group waiting here, not just ped. With ped null this branch is skipped and the
		// cancel-all branch runs.
		if(releaseOnRemove && ped != null && ped.isInGroup() && ped.group.cancelTogether)
			cancelGroup(ped.group);
		else if(ped==null){
			// Pedestrians are sent to ccl one by one while still in waitingPeds. The set is
			// cleared only once, after the loop, so contains() is still true for them inside
			// onCancel.
			for(Iterator<T> iter = waitingPeds.iterator(); iter.hasNext();){
				ped = iter.next();
				if(releaseOnRemove)
					ped.removeFromGroup();
				ccl.take(ped);
			}				
			waitingPeds.clear();
		}
		else if(waitingPeds.remove(ped)){
			if(releaseOnRemove)
				ped.removeFromGroup();
			ccl.take(ped);
		}
	}
	/**
	 * Complete service for a waiting pedestrian.<br>
	 * Modifiers: public
	 * 
	 * 
	 * @param ped Pedestrian to release.
	 * 
	 */
	@Override
	public void completed(Ped ped){
		// The pedestrian is removed before out.take, so it no longer counts in size() or
		// contains() during onExit. A pedestrian not waiting here is ignored, including one
		// canceled, forgotten or freed before its DelayEvent fires.
		if(waitingPeds.remove(ped))
			out.take(ped);
	}
	

	/**
	 * Returns true if pedestrian is waiting at this watiting place.<br>
	 * Modifiers: public
	 * 
	 * 
	 * @param ped the pedestrian being checked
	 * @return true if pedestrian is waiting at this watiting place.
	 */
	
	@Override
	public boolean contains(Ped ped){
		
		return waitingPeds.contains(ped);
	}
	
	/**
	 * Complete service for one or all waiting pedestrians. Synonym to completed() method.<br>
	 * Modifiers: public
	 * 
	 * 
	 * @param ped pedestrian to release. If null specified then all peds will be released.
	 * 
	 */
	public void free(Ped ped){
		if(ped==null){
			// The set is copied first because completed() removes each pedestrian from
			// waitingPeds. Removing from the live set while iterating it would throw
			// ConcurrentModificationException.
			Ped[] peds = waitingPeds.toArray(new Ped[waitingPeds.size()]);
			for (Ped lped: peds){
				completed(lped);
			}
		}
		else{
			completed(ped);
		}
	}
	/**
	 * Forgets one or all pedestrians waiting on this block.<br>
	 * Modifiers: public
	 * 
	 * 
	 * @param ped Pedestrian to forget. If null then all pedestrians are forgotten.
	 * 
	 */
	@Override
	public void forget(Ped ped){
		// Unlike cancel() and completed(), this calls neither port's take(), so onExit and
		// onCancel are not invoked. With ped null the whole waiting set is emptied.
		dropEntity(ccl, ped);
		dropEntity(out, ped);
		if(ped == null)
			waitingPeds.clear();
		else
			waitingPeds.remove(ped);
	}
	
	/**
	 * Number of pedestrians currently waiting on this block.<br>
	 * Modifiers: public
	 * 
	 * 
	 * @return Number of pedestrians currently waiting on this block.
	 */
	@Override
	public int size(){
		
		return waitingPeds.size();
	}
	
	/**
	 * Cancel serving of all pedestrians currently waiting on this object.<br>
	 * Modifiers: public
	 * 
	 * 
	 * 
	 */
	public void cancelAll(){
		cancel(null);
	}
	
	/**
	 * Complete serving all pedestrians currently waiting on this object.<br>
	 * Modifiers: public
	 * 
	 * 
	 * 
	 */
	public void freeAll(){
		free(null);
	}
	
	/**
	 * Implement this function to listen pedesetrian movement.<br>
	 * Modifiers: public
	 * 
	 * 
	 * 
	 */
	@Override
	public void analyze(Ped ped, double t){
	}	
	/**
	 * Input port where pedestrians arrive for waiting.<br>
	 */	
	public InPort in = new InPort(this);
	

	/**
	 *  Pedestrians exit this port when their command wait is complete. 
	 *  Pedestrian `model` property is set to null upon leaving this block through this port.
	 */
	public OutPortPush out = new OutPortPush(this) {
		@Override
		public final void take(Entity entity) {
			((Ped) entity).model = null; 
			// model is cleared before onExit runs, and onExit runs before the pedestrian is pushed
			// downstream.
			onExit((T)entity); 
			super.take(entity);
		}
	};
	

	/**
	 *  Cancel output. Pedestrians that exit this block through this output are those pedestrians that were removed from wait element while waiting for their service to complete.
	 *  Pedestrian `model` property is set to null upon leaving this block through this output.
	 */
	public OutPortPush ccl = new OutPortPush(this) {
		@Override
		public final void take(Entity entity) {
			((Ped) entity).model = null; 
			// Same order as out: model cleared, then onCancel, then the push through ccl.
			onCancel((T)entity); 
			super.take(entity);
		}
	};
	

	@Override
	void onFactStartup() {
		in.register();
		ccl.register();
		out.register();
	}
	
	/** 
	 * The extended descriptor of the agent for use in AnyLogic Simulation.<br> 
	 * @return the name, type and number of pedistrians of the agent in string.
	 */
	@Override
	public String toString(){
		// Any type value other than TYPE_DELAY is shown as manual.
		return Messages.get("CMD_WAIT_TOSTRING", getFullName(), Messages.get(this.type == TYPE_DELAY ? "CMD_WAIT_TYPE_DELAY" : "CMD_WAIT_TYPE_MANUAL"), size());
	}
	
	/**
	 * This function defines custom logic for reading of a snapshot or replicating the model.<br>
	 * 
	 * 
	 * @param in ObjectInputStream like in Serializable implementations
	 */
	public void readCustomData(ObjectInputStream in){
		// model is set per pedestrian at entry. After a snapshot is read, it is pointed back at
		// this block for everyone still waiting.
		for (Iterator<T> iter = waitingPeds.iterator(); iter.hasNext(); ){
			iter.next().model = this;
		}
	}
	final void cancelGroup(Group group) {
		for (Ped p : group) {
			// Group members not waiting in this block are left untouched. Only those actually
			// removed from waitingPeds are sent to ccl.
			if (waitingPeds.remove(p)) {
				if (releaseOnRemove) {
					p.removeFromGroup();
				}
				ccl.take(p);
			}
		} 
	}
	
	@AnyLogicInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	@AnyLogicInternalCodegenAPI
	private static short presentationFlags = 0;
	
	@AnyLogicInternalCodegenAPI
	private static Font inCountFont;
	
	/**
	 * Chained assignment: inCountFont stays null until this initializer runs. cclCountFont and
	 * sizeFont below get the font only because they are declared after this line. All four
	 * counters share one Font instance.
	 */
	@AnyLogicInternalCodegenAPI
	private static Font outCountFont = inCountFont = new Font("SansSerif", 0, 8);
	
	@AnyLogicInternalCodegenAPI
	private static Font cclCountFont = inCountFont;
	
	@AnyLogicInternalCodegenAPI
	private static Font sizeFont = inCountFont;

	/**
	 * These ids reappear as literal case values in every shape getter below, so renumbering one
	 * means updating all of them.
	 */
	private static int shapePolyline = 1;
	
	private static int shapeLine1 = 2;
	
	private static int shapeLine2 = 3;
	
	private static int shapeOval = 4;
	
	private static int shapeLine = 5;
	
	private static int shapeLine3 = 6;
	
	private static int shapeInCountText = 7;
	
	private static int shapeOutCountText = 8;
	
	private static int shapeCclCountText = 9;
	
	private static int shapeSizeText = 10;
	
	@AnyLogicInternalCodegenAPI
	private static int shapeIdNext = 11;
	
	@AnyLogicInternalCodegenAPI
	private static int[] emptyShapeGroup = new int[0];

	private static int initialTypeIndex = 0;
	
	/**
	 * Group -1 lists every shape id from 1 to 10; group 0 is empty.
	 */
	@AnyLogicInternalCodegenAPI
	private static int[] allShapeIds = new int[] {shapePolyline, 
	                                               shapeLine1,
	                                               shapeLine2,
	                                               shapeOval,
	                                               shapeLine,
	                                               shapeLine3,
	                                               shapeInCountText,
	                                               shapeOutCountText,
	                                               shapeCclCountText,
	                                               shapeSizeText};
	
	private static int noShapeId = -1;
	
	@AnyLogicInternalCodegenAPI
	private static double[] createPolylinePointsDx(){
		// Five points, matching getShapeNPoints for the closed polyline. The Dx and Dy arrays must
		// keep the same length.
		return new double[] {0.0, 0.0, 19.0, 24.0, 19.0};
	}
	
	@AnyLogicInternalCodegenAPI
	private static double[] polylinePointsDx = createPolylinePointsDx();
	
	@AnyLogicInternalCodegenAPI
	private static double[] createPolylinePointsDy(){
		return new double[] {0.0, 16.0, 16.0, 8.0, 0.0};
	}
	
	@AnyLogicInternalCodegenAPI
	private static double[] polylinePointsDy = createPolylinePointsDy();
	
			
			
	@Override
	@AnyLogicInternalCodegenAPI
	public boolean onShapeClick(int shapeId,
	                            int particleIndex,
	                            final double x,
	                            final double y){
		switch(shapeId){
			// Clicks on the block outline are consumed here.
			case 1:
				return true;
		}
		return super.onShapeClick(shapeId, particleIndex, x, y);
	}
	
	
	@Override
	@AnyLogicInternalCodegenAPI
	public String getNameOfShape(int shapeId){
		switch(shapeId){
			case 3: return "line2";
			case 2: return "line1";
			case 9: return "text2";
			case 1: return "polyline2";
			case 4: return "oval";
			case 10: return "text3";
			case 6: return "line3";
			case 7: return "text";
			case 8: return "text1";
			case 5: return "line";
		}
		return super.getNameOfShape(shapeId);
	}
	
	
	@Override
	@AnyLogicInternalCodegenAPI
	public int[] getShapeGroupContent(int shapeId) {
		
		switch(shapeId){
			case -1: return allShapeIds;
			case 0: return emptyShapeGroup;
		}
	    return super.getShapeGroupContent(shapeId);
	}
	
	
	@Override
	@AnyLogicInternalCodegenAPI
	public ShapeType getShapeType(int shapeId){
		switch(shapeId){
			case 10: return SHAPE_TEXT;
			case 0: return SHAPE_GROUP;
			case 9: return SHAPE_TEXT;
			case 1: return SHAPE_POLYLINE;
			case -1: return SHAPE_GROUP;
			case 5: return SHAPE_LINE;
			case 2: return SHAPE_LINE;
			case 3: return SHAPE_LINE;
			case 7: return SHAPE_TEXT;
			case 8: return SHAPE_TEXT;
			case 4: return SHAPE_OVAL;
			case 6: return SHAPE_LINE;
		}
		return super.getShapeType(shapeId);
	}
	
	
	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeX(int shapeId,
	                        int particleIndex){
		switch(shapeId){
			case 3: return 189;
			case 2: return 150;
			case 9: return 185;
			case 1: return 163;
			case 4: return 174;
			case 10: return 160;
			case 6: return 173;
			case 7: return 150;
			case 8: return 200;
			case 5: return 174;
		}
		return super.getShapeX(shapeId, particleIndex);
		
	}
	
	
	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeY(int shapeId,
	                        int particleIndex){
		switch(shapeId){
			case 3: return 100;
			case 2: return 100;
			case 9: return 110;
			case 1: return 92;
			case 4: return 100;
			case 10: return 110;
			case 6: return 100;
			case 7: return 105;
			case 8: return 105;
			case 5: return 101;
		}
		return super.getShapeY(shapeId, particleIndex);
		
	}
	
	
	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeLineWidth(int shapeId,
	                                int particleIndex){
		switch(shapeId){
			case 1: return getLevel();
		}
		return super.getShapeLineWidth(shapeId, particleIndex);
		
	}
	
	
	@Override
	@AnyLogicInternalCodegenAPI
	public Color getShapeLineColor(int shapeId,
	                               int particleIndex){
		switch(shapeId){
			case 3: return UtilitiesColor.black;
			case 2: return UtilitiesColor.black;
			case 4: return UtilitiesColor.black;
			case 1: return getColor();
			case 5: return UtilitiesColor.black;
			case 6: return UtilitiesColor.black;
		}
		return super.getShapeLineColor(shapeId, particleIndex);
		
	}
	
	
	@Override
	@AnyLogicInternalCodegenAPI
	public Color getShapeFillColor(int shapeId,
	                               int particleIndex){
		switch(shapeId){
			case 10: return UtilitiesColor.black;
			case 9: return UtilitiesColor.royalBlue;
			case 1: 				
				// The block outline stays unfilled while nobody waits and turns yellow-green once
				// at least one pedestrian is waiting.
				if(size() == 0) return null;
				else return UtilitiesColor.YELLOW_GREEN;
			
			case 7: return UtilitiesColor.royalBlue;
			case 8: return UtilitiesColor.royalBlue;
		}
		return super.getShapeFillColor(shapeId, particleIndex);
		
	}
	
	
	@Override
	@AnyLogicInternalCodegenAPI
	public LineStyle getShapeLineStyle(int shapeId,
	                                   int particleIndex){
		switch(shapeId){
			case 1: return LINE_STYLE_SOLID;
			case 2: return LINE_STYLE_SOLID;
			case 3: return LINE_STYLE_SOLID;
			case 4: return LINE_STYLE_SOLID;
			case 5: return LINE_STYLE_SOLID;
			case 6: return LINE_STYLE_SOLID;
		}
		return super.getShapeLineStyle(shapeId, particleIndex);
		
	}
	
	
	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeRadiusX(int shapeId,
	                              int particleIndex){
		switch(shapeId){
			case 4: return 6;
		}
		return super.getShapeRadiusX(shapeId, particleIndex);
		
	}
	
	
	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeRadiusY(int shapeId,
	                              int particleIndex){
		switch(shapeId){
			// The Y radius follows the X radius, so the oval is a circle of radius 6, matching its
			// width and height of 12.
			case 4: return getShapeRadiusX(shapeId, particleIndex);
		}
		return super.getShapeRadiusY(shapeId, particleIndex);
		
	}
	
	
	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeLineDx(int shapeId,
	                             int particleIndex){
		switch(shapeId){
			case 3: return 11;
			case 2: return 11;
			case 5: return 1;
			case 6: return 4;
		}
		return super.getShapeLineDx(shapeId, particleIndex);
		
	}
	
	
	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeLineDy(int shapeId,
	                             int particleIndex){
		switch(shapeId){
			case 3: return 0;
			case 2: return 0;
			case 5: return -6;
			case 6: return 1;
		}
		return super.getShapeLineDy(shapeId, particleIndex);
		
	}
	
	
	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeWidth(int shapeId,
	                            int particleIndex){
		switch(shapeId){
			case 4: return 12;
		}
		return super.getShapeWidth(shapeId, particleIndex);
		
	}
	
	
	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeHeight(int shapeId,
	                             int particleIndex){
		switch(shapeId){
			case 4: return 12;
		}
		return super.getShapeHeight(shapeId, particleIndex);
		
	}
	
	
	@Override
	@AnyLogicInternalCodegenAPI
	public int getShapeNPoints(int shapeId,
	                           int particleIndex){
		switch(shapeId){
			case 1: return 5;
		}
		return super.getShapeNPoints(shapeId, particleIndex);
		
	}
	
	
	@Override
	@AnyLogicInternalCodegenAPI
	public boolean isShapeClosed(int shapeId,
	                             int particleIndex){
		switch(shapeId){
			case 1: return true;
		}
		return super.isShapeClosed(shapeId, particleIndex);
		
	}
	
	
	@Override
	@AnyLogicInternalCodegenAPI
	public double[] getShapePointsDx(int shapeId,
	                                 int particleIndex){
		switch(shapeId){
			case 1: return polylinePointsDx;
		}
		return super.getShapePointsDx(shapeId, particleIndex);
		
	}
	
	
	@Override
	@AnyLogicInternalCodegenAPI
	public double[] getShapePointsDy(int shapeId,
	                                 int particleIndex){
		switch(shapeId){
			case 1: return polylinePointsDy;
		}
		return super.getShapePointsDy(shapeId, particleIndex);
		
	}
	
	
	@Override
	@AnyLogicInternalCodegenAPI
	public Object getShapeText(int shapeId,
	                           int particleIndex){
		switch(shapeId){
			case 9: return format(ccl.count());
			case 10: return format(size());
			case 8: return format(out.count());
			case 7: return format(in.count());
		}
		return super.getShapeText(shapeId, particleIndex);
		
	}
	
	
	@Override
	@AnyLogicInternalCodegenAPI
	public Font getShapeFont(int shapeId,
	                         int particleIndex){
		switch(shapeId){
			case 9: return cclCountFont;
			case 10: return sizeFont;
			case 8: return outCountFont;
			case 7: return inCountFont;
		}
		return super.getShapeFont(shapeId, particleIndex);
		
	}
	
	
	@Override
	@AnyLogicInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int shapeId,
	                                           int particleIndex){
		switch(shapeId){
			case 9: return ALIGNMENT_RIGHT;
			case 10: return ALIGNMENT_LEFT;
			case 8: return ALIGNMENT_CENTER;
			case 7: return ALIGNMENT_CENTER;
		}
		return super.getShapeTextAlignment(shapeId, particleIndex);
		
	}
	
	
	@Override
	@AnyLogicInternalCodegenAPI
	public Object getPersistentShape(int shapeId){
		switch(shapeId){
			case 0: return null;
		}
		return super.getPersistentShape(shapeId);
	}
	
	@AnyLogicInternalCodegenAPI
	private void drawPorts(Panel panel, Graphics2D g,
	                        boolean isEditing, boolean is3D) {
		
		// Port coordinates here must match those in addPortInspect and onClickModelAt: in at
		// (150,100), out at (200,100), ccl at (190,110).
		if(isEditing && is3D) return;
		drawPort(panel, g,150, 100, -10, -20, null, in);
		drawPort(panel, g,200, 100, -10, -20, null, out);
		drawPort(panel, g,190, 110, 10, 0, null, ccl);
			}
	
	@Override
	@AnyLogicInternalCodegenAPI
	public void drawModelElements(Panel panel,
	                              Graphics2D g,
	                              boolean isEditing,
	                              boolean is3D){
		super.drawModelElements(panel, g, isEditing, true);
		drawPorts(panel, g, isEditing, is3D);
			}
	
	@AnyLogicInternalCodegenAPI
	private boolean addPortInspect(Panel panel, double x, double y,
	                               boolean isEditing, boolean is3D){
		if(isEditing && is3D) return false;
		if(modelElementContains(x, y, 150, 100)) {
			panel.addInspect(150, 100, this, "in");
			return true;
        }
		if(modelElementContains(x, y, 200, 100)) {
			panel.addInspect(200, 100, this, "out");
			return true;
        }
		if(modelElementContains(x, y, 190, 110)) {
			panel.addInspect(190, 110, this, "ccl");
			return true;
        }
		return false;
	}
	
	@Override
	@AnyLogicInternalCodegenAPI
	public boolean onClickModelAt(Panel panel,
	                              double x, double y, int button,
	                              boolean is3D, boolean is3DEnabled) {
		boolean onObject = false;
		
		// Port hits are checked only in 2D or when 3D is disabled. The first matching port wins.
		if(!is3DEnabled || !is3D) {
			if(modelElementContains(x, y, 150, 100)) {
				onObject = true;
				panel.addInspect(150, 100, this, "in");
	        }
			else if(modelElementContains(x, y, 200, 100)) {
				onObject = true;
				panel.addInspect(200, 100, this, "out");
	        }
			else if(modelElementContains(x, y, 190, 110)) {
				onObject = true;
				panel.addInspect(190, 110, this, "ccl");
	        }
		}
		if(onObject) return true;
		return super.onClickModelAt(panel, x, y, button, is3D, true);
	}
	
	@Override
	@AnyLogicInternalCodegenAPI
	public String getNameOf(Port<?,?> port) {
		
		if(port == in) return "in";
		else if(port == out) return "out";
		else if(port == ccl) return "ccl";
		else return super.getNameOf(port);
	}
	
	public PedCmdWait(com.xj.anylogic.engine.Engine engine,
	                  com.xj.anylogic.engine.Agent parent, com.xj.anylogic.engine.AgentList<? extends PedCmdWait> owningList) {
		super(engine, parent, owningList);
		// Only the most-derived class builds the base structure, so a subclass constructor does
		// not build it twice.
		if(isTopLevelClass_xjal(PedCmdWait.class))
			instantiateBaseStructure_xjal();
	}
	
	@Override
	@AnyLogicInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}
	
	@Override
	@AnyLogicInternalCodegenAPI
	public void instantiateBaseStructure_xjal(){
		super.instantiateBaseStructure_xjal();
	}
	
			
	
	@AnyLogicInternalCodegenAPI
	private static void placeholderInit(){
	}
	
	
	/**
	 * @exclude
	 * Constructs agent with default parameters 
	 **/
	public PedCmdWait(){		
					}
	

	
	
	/** @exclude */
	public PedCmdWait(int type){
		// type is assigned directly rather than through set_type, so onChange is not called here.
		markParametersAreSet();
		this.type = type;
	}
	

	@Override
	@AnyLogicInternalCodegenAPI
	public void create(){
		super.create();
		
		
		// releaseOnRemove is true by default, so canceled pedestrians also leave their group.
		enableReleaseOnRemove();
		setupInitialConditions_xjal(PedCmdWait.class);
		if(isTopLevelClass_xjal(PedCmdWait.class))
			onCreate();
	}
	
	@Override
	@AnyLogicInternalCodegenAPI
	public void start(){
		super.start();
		
		// The in monitor is started before onStartup runs.
		inMonitor.start();
		if(isTopLevelClass_xjal(PedCmdWait.class))
			onStartup();
		
	}
	
	/**
	 * @exclude
	 * */
	@AnyLogicInternalCodegenAPI
	public void setupPlainVariables_xjal(){
		releaseOnRemove = true;
	}
	
			
	@AnyLogicInternalCodegenAPI
	private void enableReleaseOnRemove(){
		
		releaseOnRemove = true;
	}
	
	
	
	
	/**
	 * Convenience getter function for containing PedChangeGround.<br>
	 * <br><b>Notes:</b><ul>
	 * <li>Returns null if parent is not PedChangeGround.</li>
	 * </ul><br>
	 * Modifiers: public
	 * 
	 * 
	 * 
	 * @return this agent's containing PedChangeGround, or null
	 */	
	public PedChangeGround get_PedChangeGround(){
		com.xj.anylogic.engine.Agent owner;
		if((owner = getOwner()) instanceof PedChangeGround)
			return (PedChangeGround)owner;
		return null;	
	}

	
	/**
	 * Convenience getter function for containing PedCmdQueue.<br>
	 * <br><b>Notes:</b><ul>
	 * <li>Returns null if parent is not PedCmdQueue.</li>
	 * </ul><br>
	 * Modifiers: public
	 * 
	 * 
	 * 
	 * @return this agent's containing PedCmdQueue, or null
	 */	
	public PedCmdQueue get_PedCmdQueue(){
		com.xj.anylogic.engine.Agent owner;
		if((owner = getOwner()) instanceof PedCmdQueue)
			return (PedCmdQueue)owner;
		return null;	
	}

	
	/**
	 * Convenience getter function for containing PedCmdService.<br>
	 * <br><b>Notes:</b><ul>
	 * <li>Returns null if parent is not PedCmdService.</li>
	 * </ul><br>
	 * Modifiers: public
	 * 
	 * 
	 * 
	 * @return this agent's containing PedCmdService, or null
	 */	
	public PedCmdService get_PedCmdService(){
		com.xj.anylogic.engine.Agent owner;
		if((owner = getOwner()) instanceof PedCmdService)
			return (PedCmdService)owner;
		return null;	
	}

	
	/**
	 * Convenience getter function for containing PedWait.<br>
	 * <br><b>Notes:</b><ul>
	 * <li>Returns null if parent is not PedWait.</li>
	 * </ul><br>
	 * Modifiers: public
	 * 
	 * 
	 * 
	 * @return this agent's containing PedWait, or null
	 */	
	public PedWait get_PedWait(){
		com.xj.anylogic.engine.Agent owner;
		if((owner = getOwner()) instanceof PedWait)
			return (PedWait)owner;
		return null;	
	}

	
	/**
	 * Convenience getter function for closest parent PedServices.<br>
	 * <br><b>Notes:</b><ul>
	 * <li>Returns null if closest parent is not PedServices.</li>
	 * </ul><br>
	 * Modifiers: public
	 * 
	 * 
	 * 
	 * @return nearest parent PedServices agent
	 */
	public PedServices get_PedServices(){
		// Owners are searched in the order queue, service, wait. The first one that yields a
		// PedServices is returned.
		PedCmdQueue queue; 	   
		PedServices res; 	   
		if(
		    ((queue = get_PedCmdQueue()) != null) &&
		    (res = queue.get_PedServices()) != null
		) 
		    return res;
		
		PedCmdService service; 	   
		PedServices res1; 	   
		if(
		    ((service = get_PedCmdService()) != null) &&
		    (res1 = service.get_PedServices()) != null
		) 
		    return res1;
		
		PedWait wait; 	   
		PedServices res2; 	   
		if(
		    ((wait = get_PedWait()) != null) &&
		    (res2 = wait.get_PedServices()) != null
		) 
		    return res2;
		 
		return null;
	}
	
	
	/**
	 * Convenience getter function for closest parent PedGroupAssemble.<br>
	 * <br><b>Notes:</b><ul>
	 * <li>Returns null if closest parent is not PedGroupAssemble.</li>
	 * </ul><br>
	 * Modifiers: public
	 * 
	 * 
	 * 
	 * @return nearest parent PedGroupAssemble agent
	 */
	public PedGroupAssemble get_PedGroupAssemble(){
		PedWait wait; 	   
		PedGroupAssemble res; 	   
		if(
		    ((wait = get_PedWait()) != null) &&
		    (res = wait.get_PedGroupAssemble()) != null
		) 
		    return res;
		 
		return null;
	}
	
	
	/**
	 * Returns the population (list) this agent belongs to.<br>
	 * Modifiers: public
	 * 
	 * 
	 * 
	 * @return population this agent belongs to. The returned population is of the PedCmdWait class.
	 */
	@Override
	public AgentList<? extends PedCmdWait> getPopulation(){
		return (AgentList<? extends PedCmdWait>)super.getPopulation();
	}
	

	/**
	 * Returns list of agents that are within circular range of this agent.
	 * Agent's current position and range are taken into account.
	 * 
	 * <br>
	 * Modifiers: public
	 * 
	 * 
	 * @param range search range
	 * @return list of agents that are within range of this agent.
	 */
	@Override
	public List<? extends PedCmdWait> agentsInRange(double range){
		return super.agentsInRange(range);
	}
	

	@Override
	public void onChange(){
		super.onChange();
		
		inMonitor.onChange();
	}
	
	@Override
	@AnyLogicInternalCodegenAPI
	public void onDestroy(){
		
		// Monitor and ports are shut down and unregistered before the waiting set is emptied and
		// the base class is destroyed. Pedestrians still waiting are not sent through out or ccl.
		inMonitor.onDestroy();
		in.onDestroy();
		out.onDestroy();
		ccl.onDestroy();
		
		in.unregister();
		ccl.unregister();
		out.unregister();
		waitingPeds.clear();
		super.onDestroy();
	}
		
	
	
	@Override
	final void initContext(CallContext context){
		// Only PedWait, PedCmdQueue, PedCmdService or PedChangeGround may own this block; any
		// other owner is reported as an error.
		if( !( getOwner() instanceof PedWait) 
		 && !( getOwner() instanceof PedCmdQueue) 
		 && !( getOwner() instanceof PedCmdService) 
		 && !( getOwner() instanceof PedChangeGround))
			throw wrapException(new RuntimeException(Messages.get(Messages.INVALID_OWNER, PedCmdWait.class.getSimpleName())));
	}
	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = 578865518091748010L;
}

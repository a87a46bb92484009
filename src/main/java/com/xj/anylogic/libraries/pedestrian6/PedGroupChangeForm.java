/*
 * Passes pedestrians straight through from the in port to the out port and, as each one is pulled,
 * sets the block's formation on the group it leads. The out port's getEntity pulls a pedestrian
 * from in and calls assignGroupFormation, which runs onEnter for every pedestrian. Only when that
 * pedestrian is its group's leader does it apply form, count the group and run onChangeForm. The
 * form and customForm setters, and onFactStartup, call updateCustomFormationShape so a custom
 * formation's shape follows customForm. The rest of the class supplies the block's icon by shape
 * id, including two text shapes showing the pedestrian and group counts, draws and inspects the
 * two ports, and limits nesting in initContext.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapePolyLine;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.TextAlignment;
import com.xj.anylogic.engine.presentation.UtilitiesColor;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.InPort;
import com.xj.anylogic.libraries.enterprise.OutPort;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.List;

/**
 * T is the pedestrian type handed to onEnter; incoming entities are cast to T without a check, so
 * a pedestrian of another subclass reaches onEnter under the wrong static type.
 */
public class PedGroupChangeForm<T extends Ped> extends AgentBase {
	/**
	 * Formation to be set to all arriving <b>leading</b> pedestrians.
	 */
	public GroupFormation form;
	/**
	 * Polyline that defines the shape of a custom formation.
	 */
	public ShapePolyLine customForm;
	@AnyLogicInternalCodegenAPI
	private static short codegenFlag = 0;

	/**
	 * Number of groups whose leader has passed, raised once per leader in assignGroupFormation and
	 * never reset here; it is shown by toString, getGroupCount and text shape 26.
	 */
	private int groupCount;
	@AnyLogicInternalCodegenAPI
	private static Font pedCountFont;
	@AnyLogicInternalCodegenAPI
	private static Font groupCountFont = pedCountFont = new Font("SansSerif", Font.PLAIN, 8);

	@AnyLogicInternalCodegenAPI
	public GroupFormation _form_DefaultValue_xjal() { return GroupFormation.SWARM; }
	/**
	 * Compares by reference, so setting the same object again returns early with no shape refresh
	 * and no onChange. Setting null does not leave form null: updateCustomFormationShape replaces
	 * it with a new CustomFormation shaped from customForm.
	 */
	public void set_form(GroupFormation _v) {
		if (_v == form) return;
		form = _v;
		refreshFormation();
		onChange();
	}
	/**
	 * Delegates to updateCustomFormationShape, so only a null or CustomFormation value of form is
	 * affected.
	 */
	private void refreshFormation() {
		this.updateCustomFormationShape();
	}
	@AnyLogicInternalCodegenAPI
	private void refreshFormationOnUpdate() {
		this.updateCustomFormationShape();
	}

	@AnyLogicInternalCodegenAPI
	public ShapePolyLine _customForm_DefaultValue_xjal() { return null; }
	/**
	 * Reference check as in set_form. A new polyline only changes the formation when form is null
	 * or a CustomFormation; with any other formation the value is stored but has no effect on
	 * pedestrians.
	 */
	public void set_customForm(ShapePolyLine _v) {
		if (_v == customForm) return;
		customForm = _v;
		refreshCustomForm();
		onChange();
	}
	/**
	 * Re-applies customForm through updateCustomFormationShape.
	 */
	private void refreshCustomForm() {
		this.updateCustomFormationShape();
	}
	@AnyLogicInternalCodegenAPI
	private void refreshShapeOnUpdate() {
		this.updateCustomFormationShape();
	}

	/**
	 * Called for every pedestrian passing through the block.
	 * <p/>
	 * This callback is triggered <i>before</i> the {@link com.xj.anylogic.libraries.pedestrian6.PedGroupChangeForm#onChangeForm(Group)} callback.
	 */
	public void onEnter(T ped) {
	}
	/**
	 * Use this code to specify some operations which you would like to be executed whenever the specified group is changing form.
	 */
	public void onChangeForm(Group group) {
	}
	@Override
	public void setParametersToDefaultValues() {
		// Lets the superclass reset its own parameters before this block's two fields are set.
		super.setParametersToDefaultValues();
		// Fields are assigned directly, not through the setters, so no shape refresh or onChange
		// runs here; the custom shape is applied later by onFactStartup.
		form = _form_DefaultValue_xjal();
		customForm = _customForm_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(java.lang.String name, Object value, boolean isDefault) {
		// Handles the parameter by name; any other name falls through to the superclass at the
		// end.
		if ("form".equals(name)) {
			// With isDefault the setter runs, which refreshes the custom shape and calls onChange;
			// otherwise the field is written with no refresh. A value of another type makes the
			// cast throw ClassCastException.
			if (isDefault) set_form((GroupFormation)value); else form = (GroupFormation)value;
			return true;
		}
		if ("customForm".equals(name)) {
			// Same split as for form: the setter path refreshes the formation, the direct path
			// only stores the polyline.
			if (isDefault) set_customForm((ShapePolyLine)value); else customForm = (ShapePolyLine)value;
			return true;
		}
		return super.setParameter(name, value, isDefault);
	}

	/**
	 * Runs while out.getEntity hands the pedestrian on, so every callback here happens before the
	 * pedestrian leaves the block.
	 */
	private void assignGroupFormation(T ped){
		// Runs for every pedestrian, leader or not, and always before onChangeForm, as the javadoc
		// on onEnter states.
		onEnter(ped);
		final Group group = ped.group;
		// Only the leader changes the group, so a group of three whose members all pass raises
		// groupCount by one, not three. A pedestrian with no group, or a follower, is passed on
		// unchanged.
		if (group != null && group.leader == ped) {
			// The formation is set before the count and the callback, so onChangeForm sees the new
			// formation already in place and getGroupCount already including this group.
			group.setFormation(form);
			groupCount++;
			onChangeForm(group);
		}
	}

	/**
	 * Keeps a custom formation's shape equal to customForm. A null form is replaced by a fresh
	 * CustomFormation; an existing CustomFormation is reshaped in place; any other formation is
	 * left alone.
	 */
	private void updateCustomFormationShape() {
		if (form == null) {
			GroupFormation.CustomFormation custom = new GroupFormation.CustomFormation();
			// The block's configuration is passed along with the polyline, which may be null when
			// no custom shape was given.
			custom.setShape(configuration, customForm);
			form = custom;
		}
		else if (form instanceof GroupFormation.CustomFormation) {
			GroupFormation.CustomFormation custom = (GroupFormation.CustomFormation) form;
			// Reshapes the same object, so groups that were given this formation earlier share the
			// change.
			custom.setShape(configuration, customForm);
		}
	}

	@Override
	void onFactStartup() {
		// The shape is built before the ports are registered, so the first pedestrian pulled
		// already gets a complete custom formation.
		updateCustomFormationShape();
		in.register();
		out.register();
	}

	@Override
	public int size() {
		return 0;
	}

	@Override
	public String toString() {
		// Shows the block name, the current formation, the number of groups changed and the number
		// of pedestrians passed.
		return Messages.format("GROUP_CHANGE_FORM_TOSTRING", getFullName(), form, groupCount, out.count());
	}

	public int getGroupCount(){
		// Counts leaders only; see assignGroupFormation.
		return groupCount;
	}

	public int getPedCount(){
		// Every pedestrian that left through out, leaders and followers alike.
		return out.count();
	}

	/**
	 * Output port of the block. Pedestrians leave the block through this port.
	 */
	public OutPort out = new OutPort(this) {
		// Pull step of the pass-through: the downstream block asks out for an entity and out takes
		// it from in.
		protected final Entity getEntity() {
			Ped ped = (Ped) in.getEntity();
			// Nothing is waiting at in, so out reports itself not ready and gives nothing
			// downstream.
			if (ped == null) {
				ready = false;
				return null;
			}
			// Formation and callbacks run before count rises, so inside onEnter or onChangeForm
			// getPedCount does not yet include this pedestrian.
			assignGroupFormation((T) ped);
			count++;
			// Readiness mirrors in after the pull, so if another pedestrian is already waiting,
			// out stays ready and the next pull can follow.
			ready = in.isEntityReady();
			return ped;
		}
	};

	/**
	 * Input port of the block.
	 */
	public InPort in = new InPort(this) {
		// With no buffer in between, readiness at in is passed straight on to out so the
		// downstream block can pull.
		protected final void entityIsReady() {
			out.entityIsReady();
		}
	};

	@AnyLogicInternalCodegenAPI
	public boolean isPublicPresentationDefined(){
		return false;
	}
	/**
	 * Offsets of the six vertices of shape 1 from its anchor (62, 40) in getShapeX and getShapeY.
	 * Adding them gives the points (62,40), (54,50), (62,60), (89,60), (96,50) and (89,40);
	 * isShapeClosed closes it back to the first point.
	 */
	@AnyLogicInternalCodegenAPI
	private static double[] polyline2Dx = {0.0, -8.0, 0.0, 27.0, 34.0, 27.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyline2Dy = {0.0, 10.0, 20.0, 20.0, 10.0, 0.0};
	/**
	 * Each Dx/Dy pair lists one polyline's vertex offsets from its anchor, and the two arrays must
	 * have as many entries as getShapeNPoints returns for that id: this pair has two, and id 3
	 * returns 2.
	 */
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine9Dx = {0.0, -1.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine9Dy = {0.0, 4.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine5Dx = {0.0, 1.0, 2.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine5Dy = {0.0, 2.0, 4.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine7Dx = {0.0, 1.0, 2.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine7Dy = {0.0, 2.0, 4.0};
	/**
	 * Two-point pair for id 7, which getShapeNPoints also gives 2 points.
	 */
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine3Dx = {0.0, -1.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine3Dy = {0.0, 4.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine4Dx = {0.0, -2.0, -3.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine4Dy = {0.0, 2.0, 4.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine27Dx = {0.0, 1.0, 2.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine27Dy = {0.0, 2.0, 4.0};
	/**
	 * Vertex offsets for id 10, which getNameOfShape reports as polyLine2.
	 */
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine2AltDx = {0.0, -1.0, -2.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine2AltDy = {0.0, 3.0, 6.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine10Dx = {0.0, -1.0, -2.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine10Dy = {0.0, 3.0, 6.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine8Dx = {0.0, -2.0, -3.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine8Dy = {0.0, 2.0, 4.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine11Dx = {0.0, 2.0, 2.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine11Dy = {0.0, 3.0, 6.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine6Dx = {0.0, 2.0, 2.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine6Dy = {0.0, 3.0, 6.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine30Dx = {0.0, -1.0, -2.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine30Dy = {0.0, 3.0, 6.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine28Dx = {0.0, -2.0, -3.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine28Dy = {0.0, 2.0, 4.0};
	/**
	 * Offsets for id 18, one of the two shapes isShapeClosed closes, giving a filled triangle with
	 * corners at (70,48), (70,52) and (74,50).
	 */
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine32Dx = {0.0, 0.0, 4.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine32Dy = {0.0, 4.0, 2.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine17Dx = {0.0, -1.0, -2.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine17Dy = {0.0, 3.0, 6.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine18Dx = {0.0, 2.0, 2.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine18Dy = {0.0, 3.0, 6.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine19Dx = {0.0, 1.0, 2.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine19Dy = {0.0, 2.0, 4.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine20Dx = {0.0, -2.0, -3.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine20Dy = {0.0, 2.0, 4.0};
	/**
	 * Two-point pair for id 23; getShapeNPoints returns 2 for it.
	 */
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine21Dx = {0.0, -1.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine21Dy = {0.0, 4.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine29Dx = {0.0, -1.0, -2.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine29Dy = {0.0, 3.0, 6.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine33Dx = {0.0, -2.0, -3.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine33Dy = {0.0, 2.0, 4.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine34Dx = {0.0, 1.0, 2.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine34Dy = {0.0, 2.0, 4.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine12Dx = {0.0, 1.0, 2.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine12Dy = {0.0, 2.0, 4.0};
	/**
	 * The last y offset is 5, not 6 as in several similar pairs, so this stroke ends one unit
	 * higher.
	 */
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine13Dx = {0.0, 2.0, 2.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine13Dy = {0.0, 3.0, 5.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine14Dx = {0.0, -2.0, -3.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine14Dy = {0.0, 2.0, 4.0};
	/**
	 * Two-point pair for id 34; getShapeNPoints returns 2 for it.
	 */
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine15Dx = {0.0, -1.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine15Dy = {0.0, 4.0};
	/**
	 * Like polyLine13, this one ends at y offset 5.
	 */
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine16Dx = {0.0, -1.0, -2.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine16Dy = {0.0, 3.0, 5.0};
	/**
	 * Builds a new array on each call with the same numbers as polyline2Dx, so a caller may change
	 * the result without altering the static array that every instance shares.
	 */
	@AnyLogicInternalCodegenAPI
	private static double[] polyline2DxValues() {
		return new double[] {0.0, -8.0, 0.0, 27.0, 34.0, 27.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyline2DyValues() {
		return new double[] {0.0, 10.0, 20.0, 20.0, 10.0, 0.0};
	}
	/**
	 * Each ...Values method below follows the same pattern: a fresh copy of the matching static
	 * offset array, with the same contents and length.
	 */
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine9DxValues() {
		return new double[] {0.0, -1.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine9DyValues() {
		return new double[] {0.0, 4.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine5DxValues() {
		return new double[] {0.0, 1.0, 2.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine5DyValues() {
		return new double[] {0.0, 2.0, 4.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine7DxValues() {
		return new double[] {0.0, 1.0, 2.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine7DyValues() {
		return new double[] {0.0, 2.0, 4.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine3DxValues() {
		return new double[] {0.0, -1.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine3DyValues() {
		return new double[] {0.0, 4.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine4DxValues() {
		return new double[] {0.0, -2.0, -3.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine4DyValues() {
		return new double[] {0.0, 2.0, 4.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine27DxValues() {
		return new double[] {0.0, 1.0, 2.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine27DyValues() {
		return new double[] {0.0, 2.0, 4.0};
	}
	/**
	 * Fresh copy of the offsets for id 10.
	 */
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine2AltDxValues() {
		return new double[] {0.0, -1.0, -2.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine2AltDyValues() {
		return new double[] {0.0, 3.0, 6.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine10DxValues() {
		return new double[] {0.0, -1.0, -2.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine10DyValues() {
		return new double[] {0.0, 3.0, 6.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine8DxValues() {
		return new double[] {0.0, -2.0, -3.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine8DyValues() {
		return new double[] {0.0, 2.0, 4.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine11DxValues() {
		return new double[] {0.0, 2.0, 2.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine11DyValues() {
		return new double[] {0.0, 3.0, 6.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine6DxValues() {
		return new double[] {0.0, 2.0, 2.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine6DyValues() {
		return new double[] {0.0, 3.0, 6.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine30DxValues() {
		return new double[] {0.0, -1.0, -2.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine30DyValues() {
		return new double[] {0.0, 3.0, 6.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine28DxValues() {
		return new double[] {0.0, -2.0, -3.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine28DyValues() {
		return new double[] {0.0, 2.0, 4.0};
	}
	/**
	 * Fresh copy of the triangle offsets for id 18.
	 */
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine32DxValues() {
		return new double[] {0.0, 0.0, 4.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine32DyValues() {
		return new double[] {0.0, 4.0, 2.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine17DxValues() {
		return new double[] {0.0, -1.0, -2.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine17DyValues() {
		return new double[] {0.0, 3.0, 6.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine18DxValues() {
		return new double[] {0.0, 2.0, 2.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine18DyValues() {
		return new double[] {0.0, 3.0, 6.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine19DxValues() {
		return new double[] {0.0, 1.0, 2.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine19DyValues() {
		return new double[] {0.0, 2.0, 4.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine20DxValues() {
		return new double[] {0.0, -2.0, -3.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine20DyValues() {
		return new double[] {0.0, 2.0, 4.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine21DxValues() {
		return new double[] {0.0, -1.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine21DyValues() {
		return new double[] {0.0, 4.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine29DxValues() {
		return new double[] {0.0, -1.0, -2.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine29DyValues() {
		return new double[] {0.0, 3.0, 6.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine33DxValues() {
		return new double[] {0.0, -2.0, -3.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine33DyValues() {
		return new double[] {0.0, 2.0, 4.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine34DxValues() {
		return new double[] {0.0, 1.0, 2.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine34DyValues() {
		return new double[] {0.0, 2.0, 4.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine12DxValues() {
		return new double[] {0.0, 1.0, 2.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine12DyValues() {
		return new double[] {0.0, 2.0, 4.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine13DxValues() {
		return new double[] {0.0, 2.0, 2.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine13DyValues() {
		return new double[] {0.0, 3.0, 5.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine14DxValues() {
		return new double[] {0.0, -2.0, -3.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine14DyValues() {
		return new double[] {0.0, 2.0, 4.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine15DxValues() {
		return new double[] {0.0, -1.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine15DyValues() {
		return new double[] {0.0, 4.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine16DxValues() {
		return new double[] {0.0, -1.0, -2.0};
	}
	@AnyLogicInternalCodegenAPI
	private static double[] polyLine16DyValues() {
		return new double[] {0.0, 3.0, 5.0};
	}
	/**
	 * Ids from 1 to 36 are the keys in every getShape switch below. Renumbering one means changing
	 * every switch that names it, as well as allShapeIds.
	 */
	private static int polyline2Id = 1;
	private static int oval9Id = 2;
	private static int polyLine9Id = 3;
	private static int oval3Id = 4;
	private static int polyLine5Id = 5;
	private static int polyLine7Id = 6;
	private static int polyLine3Id = 7;
	private static int polyLine4Id = 8;
	private static int polyLine27Id = 9;
	/**
	 * Id 10, which getNameOfShape reports as polyLine2.
	 */
	private static int polyLine2AltId = 10;
	private static int polyLine10Id = 11;
	private static int ovalId = 12;
	private static int polyLine8Id = 13;
	private static int polyLine11Id = 14;
	private static int polyLine6Id = 15;
	private static int polyLine30Id = 16;
	private static int polyLine28Id = 17;
	private static int polyLine32Id = 18;
	private static int polyLine17Id = 19;
	private static int polyLine18Id = 20;
	private static int polyLine19Id = 21;
	private static int polyLine20Id = 22;
	private static int polyLine21Id = 23;
	private static int oval10Id = 24;
	/**
	 * The two text shapes: 25 shows the pedestrian count and 26 the group count.
	 */
	private static int text1Id = 25;
	private static int textId = 26;
	private static int oval4Id = 27;
	private static int polyLine29Id = 28;
	private static int polyLine33Id = 29;
	private static int polyLine34Id = 30;
	private static int polyLine12Id = 31;
	private static int polyLine13Id = 32;
	private static int polyLine14Id = 33;
	private static int polyLine15Id = 34;
	private static int polyLine16Id = 35;
	private static int oval1Id = 36;
	@AnyLogicInternalCodegenAPI
	private static int extraShapeId = 37;
	@AnyLogicInternalCodegenAPI
	private static int[] emptyShapeGroup = new int[0];
	private static int unusedCounter = 0;
	@AnyLogicInternalCodegenAPI
	private static int[] allShapeIds = {polyline2Id, oval9Id, polyLine9Id, oval3Id, polyLine5Id, polyLine7Id, polyLine3Id, polyLine4Id, polyLine27Id, polyLine2AltId, polyLine10Id, ovalId, polyLine8Id, polyLine11Id, polyLine6Id, polyLine30Id, polyLine28Id, polyLine32Id, polyLine17Id, polyLine18Id, polyLine19Id, polyLine20Id, polyLine21Id, oval10Id, text1Id, textId, oval4Id, polyLine29Id, polyLine33Id, polyLine34Id, polyLine12Id, polyLine13Id, polyLine14Id, polyLine15Id, polyLine16Id, oval1Id};
	private static int noShapeId = -1;
	@Override
	@AnyLogicInternalCodegenAPI
	public Object getPersistentShape(int shapeId) {
		// Id 0 gives null; every other id is answered by the superclass.
		switch(shapeId) {
			case 0: return null;
			default: return super.getPersistentShape(shapeId);
		}
	}
	/**
	 * Each colour is built with hasAlpha true, so the top byte of the hex constant is used as the
	 * alpha channel. These shared static instances are returned by the colour methods below.
	 */
	static private Color oval9Fill = new Color(0xFF58602B, true);
	static private Color oval9Line = new Color(0xFF58602B, true);
	static private Color polyLine9Line = new Color(0xFF58602B, true);
	static private Color oval3Fill = new Color(0xFF58602B, true);
	static private Color oval3Line = new Color(0xFF58602B, true);
	static private Color polyLine7Line = new Color(0xFF58602B, true);
	static private Color polyLine27Line = new Color(0xFF58602B, true);
	static private Color polyLine10Line = new Color(0xFF58602B, true);
	static private Color polyLine8Line = new Color(0xFF58602B, true);
	static private Color polyLine11Line = new Color(0xFF58602B, true);
	static private Color polyLine30Line = new Color(0xFF58602B, true);
	static private Color polyLine28Line = new Color(0xFF58602B, true);
	/**
	 * The only fill colour among these constants that differs from the others, used for the
	 * triangle of id 18.
	 */
	static private Color polyLine32Fill = new Color(0xFF333333, true);
	static private Color polyLine17Line = new Color(0xFF58602B, true);
	static private Color polyLine18Line = new Color(0xFF58602B, true);
	static private Color polyLine19Line = new Color(0xFF58602B, true);
	static private Color polyLine20Line = new Color(0xFF58602B, true);
	static private Color polyLine21Line = new Color(0xFF58602B, true);
	static private Color oval10Fill = new Color(0xFF58602B, true);
	static private Color oval10Line = new Color(0xFF58602B, true);
	static private Color oval4Fill = new Color(0xFF58602B, true);
	static private Color oval4Line = new Color(0xFF58602B, true);
	static private Color polyLine29Line = new Color(0xFF58602B, true);
	static private Color polyLine33Line = new Color(0xFF58602B, true);
	static private Color polyLine34Line = new Color(0xFF58602B, true);

	@Override
	@AnyLogicInternalCodegenAPI
	public boolean onShapeClick(int shapeId, int shapeReplicaIndex, double clickx, double clicky) {
		// A click on the outline (id 1) is consumed by returning true; a click on any other id is
		// left to the superclass.
		switch (shapeId) {
			case 1: return true;
			default: return super.onShapeClick(shapeId, shapeReplicaIndex, clickx, clicky);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public int[] getShapeGroupContent(int shapeId) {
		// -1 yields all 36 shapes and 0 an empty group; any other id is looked up in the
		// superclass.
		switch (shapeId) {
			case -1: return allShapeIds;
			case 0: return emptyShapeGroup;
			default: return super.getShapeGroupContent(shapeId);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public String getNameOfShape(int shapeId) {
		// Maps each id to its shape name; names follow the id order in allShapeIds, except that id
		// 10 is named polyLine2.
		switch (shapeId) {
			case 1: return "polyline2";
			case 2: return "oval9";
			case 3: return "polyLine9";
			case 4: return "oval3";
			case 5: return "polyLine5";
			case 6: return "polyLine7";
			case 7: return "polyLine3";
			case 8: return "polyLine4";
			case 9: return "polyLine27";
			case 10: return "polyLine2";
			case 11: return "polyLine10";
			case 12: return "oval";
			case 13: return "polyLine8";
			case 14: return "polyLine11";
			case 15: return "polyLine6";
			case 16: return "polyLine30";
			case 17: return "polyLine28";
			case 18: return "polyLine32";
			case 19: return "polyLine17";
			case 20: return "polyLine18";
			case 21: return "polyLine19";
			case 22: return "polyLine20";
			case 23: return "polyLine21";
			case 24: return "oval10";
			case 25: return "text1";
			case 26: return "text";
			case 27: return "oval4";
			case 28: return "polyLine29";
			case 29: return "polyLine33";
			case 30: return "polyLine34";
			case 31: return "polyLine12";
			case 32: return "polyLine13";
			case 33: return "polyLine14";
			case 34: return "polyLine15";
			case 35: return "polyLine16";
			case 36: return "oval1";
			default: return super.getNameOfShape(shapeId);
		}
	}
	@AnyLogicInternalCodegenAPI
	public ShapeType getShapeType(int shapeId) {
		// -1 and 0 are groups; ids 2, 4, 12, 24, 27 and 36 are ovals; 25 and 26 are text; every
		// other id up to 36 is a polyline.
		switch (shapeId) {
			case -1: return SHAPE_GROUP;
			case 0: return SHAPE_GROUP;
			case 1: return SHAPE_POLYLINE;
			case 2: return SHAPE_OVAL;
			case 3: return SHAPE_POLYLINE;
			case 4: return SHAPE_OVAL;
			case 5: return SHAPE_POLYLINE;
			case 6: return SHAPE_POLYLINE;
			case 7: return SHAPE_POLYLINE;
			case 8: return SHAPE_POLYLINE;
			case 9: return SHAPE_POLYLINE;
			case 10: return SHAPE_POLYLINE;
			case 11: return SHAPE_POLYLINE;
			case 12: return SHAPE_OVAL;
			case 13: return SHAPE_POLYLINE;
			case 14: return SHAPE_POLYLINE;
			case 15: return SHAPE_POLYLINE;
			case 16: return SHAPE_POLYLINE;
			case 17: return SHAPE_POLYLINE;
			case 18: return SHAPE_POLYLINE;
			case 19: return SHAPE_POLYLINE;
			case 20: return SHAPE_POLYLINE;
			case 21: return SHAPE_POLYLINE;
			case 22: return SHAPE_POLYLINE;
			case 23: return SHAPE_POLYLINE;
			case 24: return SHAPE_OVAL;
			case 25: return SHAPE_TEXT;
			case 26: return SHAPE_TEXT;
			case 27: return SHAPE_OVAL;
			case 28: return SHAPE_POLYLINE;
			case 29: return SHAPE_POLYLINE;
			case 30: return SHAPE_POLYLINE;
			case 31: return SHAPE_POLYLINE;
			case 32: return SHAPE_POLYLINE;
			case 33: return SHAPE_POLYLINE;
			case 34: return SHAPE_POLYLINE;
			case 35: return SHAPE_POLYLINE;
			case 36: return SHAPE_OVAL;
			default: return super.getShapeType(shapeId);
		}
	}
	@AnyLogicInternalCodegenAPI
	public double getShapeX(int shapeId, int shapeReplicaIndex) {
		// Anchor x of each shape; polyline vertices are the anchor plus the Dx offsets. The texts
		// at x 100 are centred there by getShapeTextAlignment.
		switch (shapeId) {
			case 1: return 62.0;
			case 2: return 84.0;
			case 3: return 84.0;
			case 4: return 65.0;
			case 5: return 89.0;
			case 6: return 84.0;
			case 7: return 89.0;
			case 8: return 89.0;
			case 9: return 65.0;
			case 10: return 88.0;
			case 11: return 83.0;
			case 12: return 89.0;
			case 13: return 84.0;
			case 14: return 83.0;
			case 15: return 88.0;
			case 16: return 64.0;
			case 17: return 65.0;
			case 18: return 70.0;
			case 19: return 78.0;
			case 20: return 78.0;
			case 21: return 79.0;
			case 22: return 79.0;
			case 23: return 79.0;
			case 24: return 79.0;
			case 25: return 100.0;
			case 26: return 100.0;
			case 27: return 65.0;
			case 28: return 64.0;
			case 29: return 65.0;
			case 30: return 65.0;
			case 31: return 65.0;
			case 32: return 64.0;
			case 33: return 65.0;
			case 34: return 65.0;
			case 35: return 64.0;
			case 36: return 65.0;
			default: return super.getShapeX(shapeId, shapeReplicaIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	public double getShapeY(int shapeId, int shapeReplicaIndex) {
		// Anchor y of each shape; text 25 at y 55 sits above text 26 at y 62.
		switch (shapeId) {
			case 1: return 40.0;
			case 2: return 45.0;
			case 3: return 46.0;
			case 4: return 42.0;
			case 5: return 47.0;
			case 6: return 47.0;
			case 7: return 46.0;
			case 8: return 47.0;
			case 9: return 44.0;
			case 10: return 50.0;
			case 11: return 50.0;
			case 12: return 45.0;
			case 13: return 47.0;
			case 14: return 50.0;
			case 15: return 50.0;
			case 16: return 47.0;
			case 17: return 44.0;
			case 18: return 48.0;
			case 19: return 50.0;
			case 20: return 50.0;
			case 21: return 47.0;
			case 22: return 47.0;
			case 23: return 46.0;
			case 24: return 45.0;
			case 25: return 55.0;
			case 26: return 62.0;
			case 27: return 45.0;
			case 28: return 50.0;
			case 29: return 47.0;
			case 30: return 47.0;
			case 31: return 51.0;
			case 32: return 54.0;
			case 33: return 51.0;
			case 34: return 50.0;
			case 35: return 54.0;
			case 36: return 49.0;
			default: return super.getShapeY(shapeId, shapeReplicaIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	public Color getShapeLineColor(int shapeId, int shapeReplicaIndex) {
		// Text ids 25 and 26 are not listed, so their line colour comes from the superclass.
		switch (shapeId) {
			// The outline follows the block-wide line colour, and its width likewise comes from
			// getLevel.
			case 1: return getColor();
			case 2: return oval9Line;
			case 3: return polyLine9Line;
			case 4: return oval3Line;
			case 5: return UtilitiesColor.red;
			case 6: return polyLine7Line;
			case 7: return UtilitiesColor.red;
			case 8: return UtilitiesColor.red;
			case 9: return polyLine27Line;
			case 10: return UtilitiesColor.red;
			case 11: return polyLine10Line;
			case 12: return UtilitiesColor.red;
			case 13: return polyLine8Line;
			case 14: return polyLine11Line;
			case 15: return UtilitiesColor.red;
			case 16: return polyLine30Line;
			case 17: return polyLine28Line;
			case 18: return UtilitiesColor.black;
			case 19: return polyLine17Line;
			case 20: return polyLine18Line;
			case 21: return polyLine19Line;
			case 22: return polyLine20Line;
			case 23: return polyLine21Line;
			case 24: return oval10Line;
			case 27: return oval4Line;
			case 28: return polyLine29Line;
			case 29: return polyLine33Line;
			case 30: return polyLine34Line;
			case 31: return UtilitiesColor.red;
			case 32: return UtilitiesColor.red;
			case 33: return UtilitiesColor.red;
			case 34: return UtilitiesColor.red;
			case 35: return UtilitiesColor.red;
			case 36: return UtilitiesColor.red;
			default: return super.getShapeLineColor(shapeId, shapeReplicaIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	public Color getShapeFillColor(int shapeId, int shapeReplicaIndex) {
		// Only the outline, the triangle, the six ovals and the two texts get a fill here; open
		// polylines fall through to the superclass.
		switch (shapeId) {
			case 1: return UtilitiesColor.yellowGreen;
			case 2: return oval9Fill;
			case 4: return oval3Fill;
			case 12: return UtilitiesColor.red;
			case 18: return polyLine32Fill;
			case 24: return oval10Fill;
			case 25: return UtilitiesColor.royalBlue;
			case 26: return UtilitiesColor.royalBlue;
			case 27: return oval4Fill;
			case 36: return UtilitiesColor.red;
			default: return super.getShapeFillColor(shapeId, shapeReplicaIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	public LineStyle getShapeLineStyle(int shapeId, int shapeReplicaIndex) {
		// Every shape listed is solid; the text ids 25 and 26 fall through to the superclass.
		switch (shapeId) {
			case 1: return LINE_STYLE_SOLID;
			case 2: return LINE_STYLE_SOLID;
			case 3: return LINE_STYLE_SOLID;
			case 4: return LINE_STYLE_SOLID;
			case 5: return LINE_STYLE_SOLID;
			case 6: return LINE_STYLE_SOLID;
			case 7: return LINE_STYLE_SOLID;
			case 8: return LINE_STYLE_SOLID;
			case 9: return LINE_STYLE_SOLID;
			case 10: return LINE_STYLE_SOLID;
			case 11: return LINE_STYLE_SOLID;
			case 12: return LINE_STYLE_SOLID;
			case 13: return LINE_STYLE_SOLID;
			case 14: return LINE_STYLE_SOLID;
			case 15: return LINE_STYLE_SOLID;
			case 16: return LINE_STYLE_SOLID;
			case 17: return LINE_STYLE_SOLID;
			case 18: return LINE_STYLE_SOLID;
			case 19: return LINE_STYLE_SOLID;
			case 20: return LINE_STYLE_SOLID;
			case 21: return LINE_STYLE_SOLID;
			case 22: return LINE_STYLE_SOLID;
			case 23: return LINE_STYLE_SOLID;
			case 24: return LINE_STYLE_SOLID;
			case 27: return LINE_STYLE_SOLID;
			case 28: return LINE_STYLE_SOLID;
			case 29: return LINE_STYLE_SOLID;
			case 30: return LINE_STYLE_SOLID;
			case 31: return LINE_STYLE_SOLID;
			case 32: return LINE_STYLE_SOLID;
			case 33: return LINE_STYLE_SOLID;
			case 34: return LINE_STYLE_SOLID;
			case 35: return LINE_STYLE_SOLID;
			case 36: return LINE_STYLE_SOLID;
			default: return super.getShapeLineStyle(shapeId, shapeReplicaIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	public double getShapeLineWidth(int shapeId, int shapeReplicaIndex) {
		switch (shapeId) {
			case 1: return getLevel();
			default: return super.getShapeLineWidth(shapeId, shapeReplicaIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	public double getShapeWidth(int shapeId, int shapeReplicaIndex) {
		// All six ovals are 2 by 2, matching the radius of 1 in getShapeRadiusX.
		switch (shapeId) {
			case 2: return 2.0;
			case 4: return 2.0;
			case 12: return 2.0;
			case 24: return 2.0;
			case 27: return 2.0;
			case 36: return 2.0;
			default: return super.getShapeWidth(shapeId, shapeReplicaIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	public double getShapeHeight(int shapeId, int shapeReplicaIndex) {
		// Same six ovals and the same size as getShapeWidth, so each stays circular.
		switch (shapeId) {
			case 2: return 2.0;
			case 4: return 2.0;
			case 12: return 2.0;
			case 24: return 2.0;
			case 27: return 2.0;
			case 36: return 2.0;
			default: return super.getShapeHeight(shapeId, shapeReplicaIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	public double getShapeRadiusX(int shapeId, int shapeReplicaIndex) {
		// Half of the width of 2, for the six ovals.
		switch (shapeId) {
			case 2: return 1.0;
			case 4: return 1.0;
			case 12: return 1.0;
			case 24: return 1.0;
			case 27: return 1.0;
			case 36: return 1.0;
			default: return super.getShapeRadiusX(shapeId, shapeReplicaIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	public double getShapeRadiusY(int shapeId, int shapeReplicaIndex) {
		switch (shapeId) {
			// The y radius is read from getShapeRadiusX, so changing one x radius changes both and
			// keeps that oval a circle.
			case 2: return getShapeRadiusX(shapeId, shapeReplicaIndex);
			case 4: return getShapeRadiusX(shapeId, shapeReplicaIndex);
			case 12: return getShapeRadiusX(shapeId, shapeReplicaIndex);
			case 24: return getShapeRadiusX(shapeId, shapeReplicaIndex);
			case 27: return getShapeRadiusX(shapeId, shapeReplicaIndex);
			case 36: return getShapeRadiusX(shapeId, shapeReplicaIndex);
			default: return super.getShapeRadiusY(shapeId, shapeReplicaIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	public int getShapeNPoints(int shapeId, int shapeReplicaIndex) {
		// Point counts must match the length of the arrays returned by getShapePointsDx and
		// getShapePointsDy, for example 6 for id 1 and 2 for ids 3, 7, 23 and 34.
		switch (shapeId) {
			case 1: return 6;
			case 3: return 2;
			case 5: return 3;
			case 6: return 3;
			case 7: return 2;
			case 8: return 3;
			case 9: return 3;
			case 10: return 3;
			case 11: return 3;
			case 13: return 3;
			case 14: return 3;
			case 15: return 3;
			case 16: return 3;
			case 17: return 3;
			case 18: return 3;
			case 19: return 3;
			case 20: return 3;
			case 21: return 3;
			case 22: return 3;
			case 23: return 2;
			case 28: return 3;
			case 29: return 3;
			case 30: return 3;
			case 31: return 3;
			case 32: return 3;
			case 33: return 3;
			case 34: return 2;
			case 35: return 3;
			default: return super.getShapeNPoints(shapeId, shapeReplicaIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	public boolean isShapeClosed(int shapeId, int shapeReplicaIndex) {
		// Only the outline (id 1) and the triangle (id 18) are closed; every other polyline is
		// drawn open.
		switch (shapeId) {
			case 1: return true;
			case 18: return true;
			default: return super.isShapeClosed(shapeId, shapeReplicaIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	public double[] getShapePointsDx(int shapeId, int shapeReplicaIndex) {
		// Returns the shared static array, not a copy. The id-to-array mapping must match
		// getShapePointsDy case by case.
		switch (shapeId) {
			case 1: return polyline2Dx;
			case 3: return polyLine9Dx;
			case 5: return polyLine5Dx;
			case 6: return polyLine7Dx;
			case 7: return polyLine3Dx;
			case 8: return polyLine4Dx;
			case 9: return polyLine27Dx;
			case 10: return polyLine2AltDx;
			case 11: return polyLine10Dx;
			case 13: return polyLine8Dx;
			case 14: return polyLine11Dx;
			case 15: return polyLine6Dx;
			case 16: return polyLine30Dx;
			case 17: return polyLine28Dx;
			case 18: return polyLine32Dx;
			case 19: return polyLine17Dx;
			case 20: return polyLine18Dx;
			case 21: return polyLine19Dx;
			case 22: return polyLine20Dx;
			case 23: return polyLine21Dx;
			case 28: return polyLine29Dx;
			case 29: return polyLine33Dx;
			case 30: return polyLine34Dx;
			case 31: return polyLine12Dx;
			case 32: return polyLine13Dx;
			case 33: return polyLine14Dx;
			case 34: return polyLine15Dx;
			case 35: return polyLine16Dx;
			default: return super.getShapePointsDx(shapeId, shapeReplicaIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	public double[] getShapePointsDy(int shapeId, int shapeReplicaIndex) {
		// Same id-to-name pairing as getShapePointsDx, so each polyline's x and y offsets come
		// from one pair.
		switch (shapeId) {
			case 1: return polyline2Dy;
			case 3: return polyLine9Dy;
			case 5: return polyLine5Dy;
			case 6: return polyLine7Dy;
			case 7: return polyLine3Dy;
			case 8: return polyLine4Dy;
			case 9: return polyLine27Dy;
			case 10: return polyLine2AltDy;
			case 11: return polyLine10Dy;
			case 13: return polyLine8Dy;
			case 14: return polyLine11Dy;
			case 15: return polyLine6Dy;
			case 16: return polyLine30Dy;
			case 17: return polyLine28Dy;
			case 18: return polyLine32Dy;
			case 19: return polyLine17Dy;
			case 20: return polyLine18Dy;
			case 21: return polyLine19Dy;
			case 22: return polyLine20Dy;
			case 23: return polyLine21Dy;
			case 28: return polyLine29Dy;
			case 29: return polyLine33Dy;
			case 30: return polyLine34Dy;
			case 31: return polyLine12Dy;
			case 32: return polyLine13Dy;
			case 33: return polyLine14Dy;
			case 34: return polyLine15Dy;
			case 35: return polyLine16Dy;
			default: return super.getShapePointsDy(shapeId, shapeReplicaIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	public Object getShapeText(int shapeId, int shapeReplicaIndex) {
		switch (shapeId) {
			// Reads out.count() each time the text is asked for, so the number follows pedestrians
			// as they leave.
			case 25: return format(out.count());
			// The group count is shown in angle brackets, below the pedestrian count.
			case 26: return "<"+format(groupCount)+">";
			default: return super.getShapeText(shapeId, shapeReplicaIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	public Font getShapeFont(int shapeId, int shapeReplicaIndex) {
		switch (shapeId) {
			// Both fonts are one instance; see the declaration of groupCountFont.
			case 25: return pedCountFont;
			case 26: return groupCountFont;
			default: return super.getShapeFont(shapeId, shapeReplicaIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int shapeId, int shapeReplicaIndex) {
		switch (shapeId) {
			// Both texts are centred on x 100.
			case 25: return ALIGNMENT_CENTER;
			case 26: return ALIGNMENT_CENTER;
			default: return super.getShapeTextAlignment(shapeId, shapeReplicaIndex);
		}
	}
	@SuppressWarnings({"unchecked"})
	@AnyLogicInternalCodegenAPI
	private void drawPorts(Panel p, Graphics2D g, boolean rn, boolean f) {
		if(!f || !rn) {
			// Out is drawn at (100, 50) and in at (50, 50); inspectModelElement hit-tests the same
			// two points.
			drawPort(p, g, 100, 50, 10, 0, null, (Port<Entity, ?>)out);
			drawPort(p, g, 50, 50, -20, 0, null, (Port<Entity, ?>)in);
		}
	}
	@AnyLogicInternalCodegenAPI
	public void drawModelElements(Panel p, Graphics2D g, boolean f, boolean rn) {
		// Draws the superclass's elements with true in the last argument, then the ports on top.
		super.drawModelElements(p, g, f, true);
		drawPorts(p, g, f, rn);
	}
	@AnyLogicInternalCodegenAPI
	private boolean inspectModelElement(Panel p, double x, double y, boolean f, boolean rn) {
		if(!f || !rn) {
			if(modelElementContains(x, y, 100, 50)) {
				p.addInspect(100, 50, this, "out");
				return true;
			}
			if(modelElementContains(x, y, 50, 50)) {
				p.addInspect(50, 50, this, "in");
				return true;
			}
		}
		return false;
	}
	@AnyLogicInternalCodegenAPI
	public boolean onClickModelAt(Panel p, double x, double y, int button, boolean f, boolean rn) {
		// A click on a port opens its inspection and stops there; any other click goes to the
		// superclass.
		if(inspectModelElement(p, x, y, f, rn)) return true;
		return super.onClickModelAt(p, x, y, button, f, true);
	}
	@AnyLogicInternalCodegenAPI
	public String getNameOf(Port<?, ?> p) {
		if(p==out) return "out";
		if(p==in) return "in";
		return super.getNameOf(p);
	}

	public PedGroupChangeForm(Engine engine, Agent owner, AgentList<? extends PedGroupChangeForm> ownerPopulation) {
		super(engine, owner, ownerPopulation);
		// Base structure is built here only when isTopLevelClass_xjal reports this class as the
		// top-level one; otherwise this constructor skips it.
		if (isTopLevelClass_xjal(PedGroupChangeForm.class)) {
			instantiateBaseStructure_xjal();
		}
	}

	private static void resetStaticState() {
		
	}
	
	public PedGroupChangeForm() {}
	public PedGroupChangeForm(GroupFormation _form, ShapePolyLine _customForm) {
		// Marks the parameters as set before they are stored, and the fields are written without
		// the setters, so no refresh or onChange runs; the custom shape is built at onFactStartup.
		markParametersAreSet();
		this.form = _form;
		this.customForm = _customForm;
	}

	private static void initStaticState() {
		
	}

	@AnyLogicInternalCodegenAPI
	public void setupPlainVariables_xjal() {
	}

	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = 2885296212025372615L;

	@Override
	public AgentList<? extends  PedGroupChangeForm> getPopulation() {
		// Narrows the superclass result by an unchecked cast.
		return (AgentList<? extends  PedGroupChangeForm>)super.getPopulation();
	}
	@Override
	public List<? extends  PedGroupChangeForm> agentsInRange(double radius) {
		// Unchecked cast of the superclass list to this block type.
		return (List<? extends  PedGroupChangeForm>)super.agentsInRange(radius);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void onDestroy() {
		// Both ports are destroyed and unregistered before the superclass teardown, which runs
		// last.
		out.onDestroy();
		in.onDestroy();
		in.unregister();
		out.unregister();
		super.onDestroy();
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
	}

	@AnyLogicInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void create() {
		super.create();
		// Initial conditions are set before onCreate runs, and onCreate runs only for the
		// top-level class.
		setupInitialConditions_xjal(PedGroupChangeForm.class);
		if (isTopLevelClass_xjal(PedGroupChangeForm.class)) onCreate();
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void start() {
		super.start();
		// onStartup runs after the superclass has started, and only for the top-level class.
		if (isTopLevelClass_xjal(PedGroupChangeForm.class)) onStartup();
	}

	// Guards against too deep nesting and against more than two nested instances of this block
	@Override
	final void initContext(CallContext context) {
		// The level is raised before the test: a context at level 60 becomes 61 and throws, so at
		// most 60 levels pass.
		if (++context.level > 60) {
			throw wrapException(new RuntimeException(Messages.format(Messages.STRUCTURE_TOO_DEEP)));
		}
		// A class not yet counted has no entry, which is treated as 0 below.
		Integer __xjal_storedCount__ = context.counts.get(PedGroupChangeForm.class);
		if (__xjal_storedCount__ == null) {
			__xjal_storedCount__ = 0;
		}
		// The count is stored only after it passes the check. For example, the first instance
		// stores 1 and the second stores 2. A third reaches 3, which is more than 2, so it sets
		// hasError and throws before anything is stored.
		if (++__xjal_storedCount__ > 2) {
			hasError = true;
			throw wrapException(new RuntimeException(Messages.format(Messages.TOO_MANY_INSTANCES, 2, PedGroupChangeForm.class.getSimpleName())));
		}
		context.counts.put(PedGroupChangeForm.class, __xjal_storedCount__);
	}
}

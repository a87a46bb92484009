package com.xj.anylogic.libraries.pedestrian6;

import static com.xj.anylogic.libraries.pedestrian6.WalkModel.line;
import static com.xj.anylogic.libraries.pedestrian6.WalkModel.rect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * PedConfiguration: the step, the scale, the live pedestrians, their selection, and the rule of
 * one configuration per root. (A root without one: MissingConfigurationTest.)
 */
class PedConfigurationTest {

	final List<String> calls = new ArrayList<>();

	/** A 30 x 3 m corridor at 20 px per meter, stepped every 0.5 s, with two peds walking it. */
	WalkModel model() {
		WalkModel m = new WalkModel(h -> new PedConfiguration(h.engine, h.root, null) {
			@Override
			public void onSelect(Ped ped) {
				calls.add("select " + ped.getId());
			}

			@Override
			public void onDeselect(Ped ped) {
				calls.add("deselect " + ped.getId());
			}
		}, g -> {}, rect(0, 0, 600, 60));
		m.conf.timeStep = 0.5;
		m.conf.animationScale = 20;
		PedSource<Ped> source = m.walk(line(40, 10, 0, 40), line(560, 10, 0, 40));
		m.start();
		source.inject(2);
		return m;
	}

	/**
	 * The configuration counts the live peds, moves them once per time step by their velocity
	 * times the step, draws them at animationScale pixels per meter, and a click on a ped selects
	 * it (onSelect), a second click deselects it (onDeselect).
	 */
	@Test
	void configurationStepsScalesCountsAndSelects() {
		WalkModel m = model();
		assertEquals(2, m.conf.size());
		Ped ped = m.conf.getPeds().iterator().next();
		m.h.runUntil(1);
		double x = ped.getX(), y = ped.getY(), velocity = ped.getVelocity();
		m.h.runUntil(1.49);
		assertEquals(List.of(x, y), List.of(ped.getX(), ped.getY()));
		m.h.runUntil(1.5);
		assertEquals(velocity * 0.5, Math.hypot(ped.getX() - x, ped.getY() - y), 1e-9);
		assertEquals(ped.getX() * 20, ped.getXAnim(), 1e-9);
		assertEquals(ped.getY() * 20, ped.getYAnim(), 1e-9);

		Shape peds = m.conf.pedAnimator.getShape2();
		assertTrue(peds.onClickAt(ped.getXAnim(), ped.getYAnim(), false));
		assertEquals(ped, m.conf.getSelectedPed());
		peds.onClickAt(ped.getXAnim(), ped.getYAnim(), false);
		assertEquals(null, m.conf.getSelectedPed());
		assertEquals(List.of("select " + ped.getId(), "deselect " + ped.getId()), calls);

		m.h.runUntil(120);
		assertEquals(0, m.conf.size());
		assertTrue(m.conf.getPeds().isEmpty());
	}

	/**
	 * select() fires onDeselect for the old ped before onSelect for the new one, and nothing when
	 * the ped is already selected; a click more than 1 m from every ped clears the selection, and
	 * no click selects while allowPedestrianSelectionByClick is off.
	 */
	@Test
	void selectionRules() {
		WalkModel m = model();
		List<Ped> peds = new ArrayList<>(m.conf.getPeds());
		Ped a = peds.get(0), b = peds.get(1);
		m.conf.select(a);
		m.conf.select(a);
		m.conf.select(b);
		Shape shape = m.conf.pedAnimator.getShape2();
		assertFalse(shape.onClickAt(b.getXAnim() + 21, b.getYAnim(), false));
		m.conf.set_allowPedestrianSelectionByClick(false);
		assertFalse(shape.onClickAt(a.getXAnim(), a.getYAnim(), false));
		assertEquals(null, m.conf.getSelectedPed());
		assertEquals(List.of("select " + a.getId(), "deselect " + a.getId(), "select " + b.getId(),
				"deselect " + b.getId()), calls);
	}

	/** Walls are environment shapes: hidden while hideEnvironmentShapes is on. */
	@Test
	void environmentShapesFollowHideEnvironmentShapes() {
		WalkModel m = new WalkModel();
		List<Boolean> shown = new ArrayList<>();
		m.ground.walls = new ShapeGroup(m.h.root) {
			@Override
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				shown.add(visible);
			}
		};
		m.ground.walls.add(rect(0, 0, 600, 60));
		m.conf.hideEnvironmentShapes = true;
		m.start();
		m.conf.set_hideEnvironmentShapes(false);
		assertEquals(List.of(false, true), shown);
	}

	/** Two configurations under one root: the first block to start reports it. */
	@Test
	void moreThanOneConfigurationIsReported() {
		WalkModel m = new WalkModel();
		PedConfiguration second = new PedConfiguration(m.h.engine, m.h.root, null);
		second.setParametersToDefaultValues();
		m.h.create(second);
		RuntimeException e = assertThrows(RuntimeException.class, m::start);
		assertEquals(Messages.get("PEDCONFIGURATION_E_MORETHANONE"), e.getMessage());
	}

	/**
	 * The configuration refuses to start with a time step that is not positive, or under an owner
	 * from the library's own package.
	 */
	@Test
	void startupRefusesBadSettings() {
		WalkModel m = new WalkModel();
		m.conf.timeStep = 0;
		RuntimeException e = assertThrows(RuntimeException.class, m::start);
		assertEquals(Messages.get("PEDCONFIGURATION_P_TIMESTEP"), e.getMessage());

		Host h = new Host();
		Agent libraryRoot = new Agent(h.engine, null, null) {
			@Override
			public Object getPersistentShape(int index) {
				return new ShapeGroup(this);
			}
		};
		PedConfiguration conf = new PedConfiguration(h.engine, libraryRoot, null);
		conf.setParametersToDefaultValues();
		h.create(conf);
		assertThrows(RuntimeException.class, h::start);
	}
}

package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeDrawMode;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.engine.presentation.ShapePixel;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The tests' model: a configuration and one ground with the given walls under a Host root, both
 * created, plus the blocks of the flow source -> go-to -> sink that walks pedestrians over the
 * ground, and the areas and waits the tests put between. Shapes in pixels, 10 per meter.
 */
class WalkModel {

	final Host h = new Host();
	final PedConfiguration conf;
	/** null: the peds are on the configuration's default ground. */
	final PedGround ground;
	/** The last source, go-to and sink made by the helpers below. */
	PedSource<Ped> source;
	PedGoTo<Ped> goTo;
	PedSink<Ped> sink;
	/** "sink id" of each ped the sinks took; the wait blocks add "exit time x y" and "cancel time". */
	final List<String> log = new ArrayList<>();
	/** The sources' speed, diameter, group size and time between group members when set (else their defaults). */
	double speed = Double.NaN, diameter = Double.NaN, memberInterval = Double.NaN;
	int groupSize;
	/** Where a wait block's out leads: the sink unless set. */
	Port<?, ?> next;

	WalkModel(Shape... walls) {
		this(WalkModel::configuration, g -> {}, walls);
	}

	/**
	 * With the model's own configuration (e.g. a subclass with callbacks), made under the root, and
	 * the ground set up by groundSetup before its create(); no ground for null walls.
	 */
	WalkModel(Function<Host, PedConfiguration> newConfiguration, Consumer<PedGround> groundSetup, Shape... walls) {
		conf = newConfiguration.apply(h);
		conf.setParametersToDefaultValues();
		h.create(conf);
		ground = walls == null ? null : ground(groundSetup, walls);
	}

	/**
	 * A room 10 m deep and length px long: peds at 1 m/s enter on a 6 m line at x = 2 m from a manual
	 * source, set up by setup before its create().
	 */
	WalkModel(double length, Consumer<PedSource<Ped>> setup) {
		this(rect(0, 0, length, 100));
		speed = 1;
		source(line(20, 20, 0, 60), setup);
	}

	/** The wait, attractor and area tests' room: 40 x 10 m, with its sink. */
	static WalkModel waitRoom() {
		WalkModel m = new WalkModel(400, s -> {});
		m.sink();
		return m;
	}

	/**
	 * The group tests' room: 100 x 10 m; the peds are 0.5 m wide, in groups of 3 with members 0.5 s
	 * apart when the source makes groups (set by setup), and walk to a line at x = 98 m into the sink;
	 * the blocks under test go between the source and the go-to.
	 */
	WalkModel(Consumer<PedSource<Ped>> setup) {
		this(1000, setup);
		diameter = 0.5;
		groupSize = 3;
		memberInterval = 0.5;
		sink(goTo = goTo(line(980, 0, 0, 100)));
	}

	/** A ground with the walls under the root, set up by setup; created. */
	PedGround ground(Consumer<PedGround> setup, Shape... walls) {
		PedGround ground = new PedGround(h.engine, h.root, null);
		ground.setParametersToDefaultValues();
		ground.walls = group(walls);
		setup.accept(ground);
		return h.create(ground);
	}

	static PedConfiguration configuration(Host h) {
		return new PedConfiguration(h.engine, h.root, null);
	}

	/** A model on the default ground. */
	static WalkModel onDefaultGround() {
		return new WalkModel(WalkModel::configuration, null, (Shape[]) null);
	}

	ShapeGroup group(Shape... shapes) {
		return new ShapeGroup(h.root, ShapeDrawMode.SHAPE_DRAW_2D, true, 0, 0, 0, 0, shapes);
	}

	static ShapeLine line(double x, double y, double dx, double dy) {
		return new ShapeLine(ShapeDrawMode.SHAPE_DRAW_2D, true, x, y, 0, Color.black, dx, dy, 0, 1, 0,
				LineStyle.LINE_STYLE_SOLID);
	}

	static ShapeRectangle rect(double x, double y, double width, double height) {
		return new ShapeRectangle(ShapeDrawMode.SHAPE_DRAW_2D, true, x, y, 0, 0, Color.black, null, width, height, 0,
				1, LineStyle.LINE_STYLE_SOLID);
	}

	static ShapePixel pixel(double x, double y) {
		ShapePixel pixel = new ShapePixel();
		pixel.setPos(x, y);
		return pixel;
	}

	PedSource<Ped> source(Shape location) {
		return source(location, s -> {});
	}

	/** A source with manual arrivals (of peds and of groups) at the location, onto the ground; set up by setup, created. */
	PedSource<Ped> source(Shape location, Consumer<PedSource<Ped>> setup) {
		source = new PedSource<>(h.engine, h.root, null) {
			@Override
			public Shape location(Ped p) {
				return location;
			}

			@Override
			public PedGround ground(Ped p) {
				return ground;
			}

			@Override
			public double speed(Ped p) {
				return Double.isNaN(speed) ? super.speed(p) : speed;
			}

			@Override
			public double diameter(Ped p) {
				return Double.isNaN(diameter) ? super.diameter(p) : diameter;
			}

			@Override
			public int groupSize() {
				return groupSize > 0 ? groupSize : super.groupSize();
			}

			@Override
			public double pedInGroupInterarrivalTime() {
				return Double.isNaN(memberInterval) ? super.pedInGroupInterarrivalTime() : memberInterval;
			}
		};
		source.setParametersToDefaultValues();
		source.arrivalType = PedSource.MANUAL;
		source.groupArrivalType = PedSource.MANUAL;
		setup.accept(source);
		return h.create(source);
	}

	/** A go-to to a fixed target under the host's root, not yet created; subclasses add callbacks. */
	static class GoTo extends PedGoTo<Ped> {
		final Shape target;

		GoTo(Host h, Shape target) {
			super(h.engine, h.root, null);
			this.target = target;
		}

		@Override
		public Shape target(Ped p) {
			return target;
		}
	}

	/** A go-to to the target; created. */
	PedGoTo<Ped> goTo(Shape target) {
		return goTo(new GoTo(h, target));
	}

	PedGoTo<Ped> goTo(PedGoTo<Ped> goTo) {
		goTo.setParametersToDefaultValues();
		return h.create(goTo);
	}

	/** A source at from, a go-to to the target behind it and a sink behind that; created and connected. */
	PedSource<Ped> walk(Shape from, Shape to) {
		source(from);
		walkTo(goTo(to));
		return source;
	}

	/** walk(from, to), started, with one ped injected: that ped. */
	Ped walkOne(Shape from, Shape to) {
		walk(from, to);
		start();
		source.inject(1);
		return conf.getPeds().iterator().next();
	}

	/** The created go-to behind the source, and a sink behind it; connected. */
	PedGoTo<Ped> walkTo(PedGoTo<Ped> goTo) {
		this.goTo = goTo;
		source.out.connect(goTo.in);
		sink(goTo);
		return goTo;
	}

	/** A sink fed by the given go-tos; created and connected. */
	PedSink<Ped> sink(PedGoTo<?>... from) {
		sink = new PedSink<>(h.engine, h.root, null) {
			@Override
			public void onEnter(Ped p) {
				log.add("sink " + p.getId());
			}
		};
		sink.setParametersToDefaultValues();
		h.create(sink);
		for (PedGoTo<?> goTo : from) {
			goTo.out.connect(sink.in);
		}
		return sink;
	}

	/** Starts the model. */
	void start() {
		h.start();
	}

	PedArea<Ped> area(Shape r) {
		return area(r, a -> {}, (a, in) -> {});
	}

	/** An area on the ground; each entry and exit of a ped is handed to cb with in = true / false. */
	PedArea<Ped> area(Shape r, Consumer<PedArea<Ped>> params, BiConsumer<PedArea<Ped>, Boolean> cb) {
		PedArea<Ped> a = new PedArea<>(h.engine, h.root, null) {
			@Override public PedGround ground() { return ground; }
			@Override public void onEnter(Ped p) { cb.accept(this, true); }
			@Override public void onExit(Ped p) { cb.accept(this, false); }
		};
		a.setParametersToDefaultValues();
		a.areaShape = r;
		params.accept(a);
		return h.create(a);
	}

	PedWait<Ped> waitBlock(PedArea<Ped> area, Shape position, double delay, Consumer<PedWait<Ped>> params) {
		return waitBlock(area, position, null, delay, params);
	}

	/**
	 * A wait block between the source and the sink (or next), started with one ped injected; its
	 * exits and cancels go to the log.
	 */
	PedWait<Ped> waitBlock(PedArea<Ped> area, Shape position, PedAttractor<Ped> attractor, double delay,
			Consumer<PedWait<Ped>> params) {
		PedWait<Ped> wait = new PedWait<>(h.engine, h.root, null) {
			@Override public PedArea area(Ped p) { return area; }
			@Override public PedAttractor attractor(Ped p) { return attractor; }
			@Override public Shape position(Ped p) { return position; }
			@Override public double delay(Ped p) { return delay; }
			@Override public void onExit(Ped p) { log.add("exit " + time() + " " + p.getX() + " " + p.getY()); }
			@Override public void onCancel(Ped p) { log.add("cancel " + time()); }
		};
		wait.setParametersToDefaultValues();
		params.accept(wait);
		h.create(wait);
		source.out.connect(wait.in);
		wait.out.connect(next != null ? next : sink.in);
		wait.ccl.connect(sink.in);
		h.start();
		source.inject(1);
		return wait;
	}

	/** The fields of the first log line that begins with the word. */
	String[] entry(String word) {
		return log.stream().filter(l -> l.startsWith(word + " ")).findFirst().orElseThrow().split(" ");
	}
}

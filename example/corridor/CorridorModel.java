/*
 * Builds a pedestrian corridor model from the pedestrian library's blocks, runs it and prints how
 * many pedestrians entered, are walking and were disposed. main draws the walls, an entry line and
 * an exit line into the presentation group, then creates a configuration, ground, source, go-to
 * and sink that share that model as parent. It sets defaults, then parameters, then calls create
 * on every block. Only after that does it connect source to goTo to sink and start the blocks. A
 * RuntimeException from any create ends the run with a printed message.
 */
package corridor;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeDrawMode;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import com.xj.anylogic.libraries.pedestrian6.Ped;
import com.xj.anylogic.libraries.pedestrian6.PedConfiguration;
import com.xj.anylogic.libraries.pedestrian6.PedGoTo;
import com.xj.anylogic.libraries.pedestrian6.PedGround;
import com.xj.anylogic.libraries.pedestrian6.PedSink;
import com.xj.anylogic.libraries.pedestrian6.PedSource;
import java.awt.Color;

/**
 * The start: the host's part of a small model. A corridor 40 m x 10 m with a pillar in the middle;
 * pedestrians enter at its left end, walk to a line at its right end and are disposed there.
 * Shapes are in pixels, 10 px = 1 m.
 */
public class CorridorModel extends Agent {

    private static final long serialVersionUID = 1L;

    /**
     * Holds every shape of the model; getPersistentShape hands it out as shape 0.
     */
    private final ShapeGroup presentation = new ShapeGroup(this);

    CorridorModel(Engine engine) {
        super(engine, null, null);
    }

    @Override
    public Object getPersistentShape(int shapeIndex) {
        // Index 0 is the group; any other index is left to Agent.
        return shapeIndex == 0 ? presentation : super.getPersistentShape(shapeIndex);
    }

    /**
     * Returns the shape with its own type, so main can keep the ShapeGroup or ShapeLine it added.
     */
    private <S extends Shape> S add(S shape) {
        presentation.add(shape);
        return shape;
    }

    private ShapeLine line(double x, double y, double dx, double dy) {
        return add(new ShapeLine(ShapeDrawMode.SHAPE_DRAW_2D, true, x, y, 0, Color.black, dx, dy, 0, 1, 0, null));
    }

    /**
     * Unlike line, this does not add the rectangle to presentation; main puts it in the walls
     * group.
     */
    private static ShapeRectangle rectangle(double x, double y, double width, double height) {
        return new ShapeRectangle(ShapeDrawMode.SHAPE_DRAW_2D, true, x, y, 0, 0, Color.black, null, width, height,
                0, 1, null);
    }

    public static void main(String[] args) {
        Engine engine = new Engine();
        CorridorModel model = new CorridorModel(engine);
        ShapeGroup walls = model.add(new ShapeGroup(model));
        // 400 x 100 px is the 40 x 10 m corridor; the 40 px pillar at (180, 30) spans 18..22 m by
        // 3..7 m.
        walls.add(rectangle(0, 0, 400, 100));
        walls.add(rectangle(180, 30, 40, 40));
        ShapeLine entry = model.line(20, 20, 0, 60);
        ShapeLine exit = model.line(380, 20, 0, 60);

        PedConfiguration configuration = new PedConfiguration(engine, model, null);
        PedGround ground = new PedGround(engine, model, null);
        PedSource<Ped> source = new PedSource<Ped>(engine, model, null) {
            @Override
            public Shape location(Ped ped) {
                return entry;
            }

            @Override
            public PedGround ground(Ped ped) {
                return ground;
            }
        };
        PedGoTo<Ped> goTo = new PedGoTo<Ped>(engine, model, null) {
            @Override
            public Shape target(Ped ped) {
                return exit;
            }
        };
        PedSink<Ped> sink = new PedSink<>(engine, model, null);
        Agent[] blocks = {configuration, ground, source, goTo, sink};
        for (Agent block : blocks) {
            // Defaults come first, so the wall group and rate set below replace them and are not
            // overwritten.
            block.setParametersToDefaultValues();
        }
        ground.set_walls(walls);
        source.set_rate(0.5);

        try {
            for (Agent block : blocks) {
                block.create();
            }
        } catch (RuntimeException refusal) {
            System.out.println("The library's edition check refused to run on this engine: "
                    + refusal.getMessage());
            return;
        }
        // Ports are connected only once every block has been created.
        source.out.connect(goTo.in);
        goTo.out.connect(sink.in);
        for (Agent block : new Agent[] {ground, source, goTo, sink, configuration}) {
            block.start();
        }
        // engine.time() afterwards reports the time actually reached.
        engine.runUntil(300);
        System.out.println("After " + engine.time() + " s: " + source.getPedCount() + " pedestrians entered, "
                + goTo.size() + " walking, " + sink.sink.in.count() + " disposed");
    }
}

package testmodel;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.ShapeGroup;

/**
 * The model's root agent in tests. It lies outside the library package, because PedConfiguration
 * refuses an owner from the library package.
 */
public class TestRoot extends Agent {

    private static final long serialVersionUID = 1L;

    public TestRoot(Engine engine) {
        super(engine, null, null);
    }

    /** The model's presentation: the configuration and the density maps add their shapes to it. */
    private final ShapeGroup presentation = new ShapeGroup(this);

    @Override
    public Object getPersistentShape(int shapeIndex) {
        return shapeIndex == 0 ? presentation : super.getPersistentShape(shapeIndex);
    }
}

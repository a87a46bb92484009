package com.xj.anylogic.libraries.pedestrian6;

import static org.junit.jupiter.api.Assertions.*;

import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.ShapePolyLine;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class PedGroupChangeFormTest {

    /**
     * Source (groups of 3, swarm) -> walk to a line at x = 10 m -> change form -> goTo -> sink;
     * logs the size and new formation of each group changed.
     */
    static final class Model extends WalkModel {
        final List<String> changed = new ArrayList<>();
        final PedGroupChangeForm<Ped> change;

        Model(GroupFormation form, ShapePolyLine customForm) {
            super(s -> s.createGroups = true);
            PedGoTo<Ped> first = goTo(line(100, 0, 0, 100));
            change = new PedGroupChangeForm<>(h.engine, h.root, null) {
                @Override public void onChangeForm(Group g) { changed.add(g.size() + " " + g.formation); }
            };
            change.setParametersToDefaultValues();
            change.form = form;
            change.customForm = customForm;
            h.create(change);
            source.out.connect(first.in);
            first.out.connect(change.in);
            change.out.connect(goTo.in);
            h.start();
        }
    }

    /** A polyline with the given vertices (metres). */
    static ShapePolyLine polyline(double[] dx, double[] dy) {
        for (int i = 0; i < dx.length; i++) {
            dx[i] *= 10;
            dy[i] *= 10;
        }
        return new ShapePolyLine(true, 0, 0, Color.black, null, dx.length, dx, dy, false, 1, LineStyle.LINE_STYLE_SOLID);
    }

    /**
     * A group of 3 leaves the source in the swarm formation and walks to a line at x = 10 m, where the
     * block gives it a new formation; 70 m further on, each follower's place around the leader (along
     * the leader's heading, and to its left when negative) shows the new formation. The followers keep
     * some distance behind their leader (it pushes them away), so only the side-to-side places and the
     * order along the heading are compared. Custom (a null form): the customForm polyline's vertices
     * (0,0) (-1,-1) (-1,1) m.
     */
    @ParameterizedTest
    @CsvSource({
        "FRONT,  -0.7, 0.7",
        "CHAIN,  0, 0",
        "custom, -1, 1" })
    void membersTakeTheNewPlaces(String name, double side1, double side2) {
        Model m = new Model(name.equals("FRONT") ? GroupFormation.FRONT : name.equals("CHAIN") ? GroupFormation.CHAIN : null,
                polyline(new double[] {0, -1, -1}, new double[] {0, -1, 1}));
        m.h.runUntil(0.5);
        m.source.inject(1);
        m.h.runUntil(90);

        assertEquals(List.of("3 " + m.change.form), m.changed);
        assertEquals(1, m.change.getGroupCount());
        assertEquals(3, m.change.getPedCount());
        Group group = m.conf.getPeds().iterator().next().getGroup();
        Ped leader = group.getLeader();
        assertTrue(leader.getX() > 70 && leader.getX() < 90, "" + leader.getX());
        double c = leader.dirX / leader.velocity, s = leader.dirY / leader.velocity;
        double[][] place = new double[3][];
        for (int i = 1; i < 3; i++) {
            double dx = group.get(i).getX() - leader.getX(), dy = group.get(i).getY() - leader.getY();
            place[i] = new double[] {dx * c + dy * s, -dx * s + dy * c};
            assertTrue(place[i][0] < 0 && place[i][0] > -3, name + " member " + i + " along: " + place[i][0]);
        }
        assertEquals(side1, place[1][1], 0.3, name + " member 1 side");
        assertEquals(side2, place[2][1], 0.3, name + " member 2 side");
        if (name.equals("CHAIN")) {
            assertTrue(place[2][0] < place[1][0] - 0.5, "member 2 behind member 1");
        }
    }

    /**
     * A custom form without a polyline is refused at startup; one with fewer vertices than the group
     * has members is refused when the group's leader passes.
     */
    @Test
    void refusesUnfitCustomForms() {
        assertThrows(IllegalArgumentException.class, () -> new Model(null, null));
        Model m = new Model(null, polyline(new double[] {0, -1}, new double[] {0, 0}));
        m.h.runUntil(0.5);
        m.source.inject(1);
        RuntimeException e = assertThrows(RuntimeException.class, () -> m.h.runUntil(60));
        assertEquals(Messages.get("GROUP_FORMATION_ERROR_TOO_MANY_PEDS"), e.getMessage());
        assertTrue(m.changed.isEmpty());
    }
}

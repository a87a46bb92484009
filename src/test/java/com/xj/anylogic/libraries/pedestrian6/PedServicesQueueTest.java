package com.xj.anylogic.libraries.pedestrian6;

import static com.xj.anylogic.libraries.pedestrian6.WalkModel.line;
import static com.xj.anylogic.libraries.pedestrian6.WalkModel.rect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeLine;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Pedestrians go through a PedService whose PedServices has two service points, each with its own
 * queue; each is served after waiting in a queue for its turn, by the queue choice and service
 * policies and the service type.
 */
class PedServicesQueueTest {

    /**
     * A 40 m by 20 m room; two 4 m service lines at y = 15 m, from x = 8 and 18 m, each with a 10 m
     * queue running down from its middle; pedestrians enter on a line at y = 2 m.
     */
    static final class Model extends WalkModel {
        final ShapeLine service1 = line(80, 150, 40, 0), service2 = line(180, 150, 40, 0);
        final ShapeLine queue1 = line(100, 140, 0, -100), queue2 = line(200, 140, 0, -100);
        /**
         * Per pedestrian: the service line it was served at; time, x and y at the begin of service;
         * x, y, time and its group's size plus the peds gone before it at exit.
         */
        final Map<Ped, Shape> servedAt = new HashMap<>();
        final Map<Ped, double[]> beginAt = new HashMap<>(), exitAt = new HashMap<>();
        final List<Double> ends = new ArrayList<>();
        final PedServices<Ped> services;
        final PedService<Ped> service;
        final ShapeLine entry;
        Shape chosenQueue, servedQueue;
        double recovery;

        Model(ShapeLine entry) {
            super(rect(0, 0, 400, 200));
            this.entry = entry;
            services = new PedServices<Ped>(h.engine, h.root, null) {
                @Override
                public double delay(Ped ped) {
                    return 10 * second();
                }

                @Override
                public Shape chooseQueue(Ped ped, boolean reverse) {
                    return chosenQueue;
                }

                @Override
                public Shape serveQueue(Shape serviceShape) {
                    return servedQueue;
                }

                @Override
                public double recoveryDelay(Ped ped) {
                    return recovery * second();
                }
            };
            services.setParametersToDefaultValues();
            services.services = group(service1, service2);
            services.queues = group(queue1, queue2);
            service = new PedService<Ped>(h.engine, h.root, null) {
                @Override
                public PedServices services(Ped ped) {
                    return services;
                }

                @Override
                public void onBeginService(Shape shape, Ped ped) {
                    servedAt.put(ped, shape);
                    beginAt.put(ped, new double[] {time(), ped.getX(), ped.getY()});
                }

                @Override
                public void onEndService(Shape shape, Ped ped) {
                    ends.add(time());
                }

                @Override
                public void onExit(Ped ped) {
                    int group = ped.getGroup() == null ? 0 : ped.getGroup().size();
                    exitAt.put(ped, new double[] {ped.getX(), ped.getY(), time(), group + sink.sink.in.count()});
                }
            };
            service.setParametersToDefaultValues();
        }

        void run(int n, int seconds, Runnable eachSecond) {
            h.create(services);
            source(entry, s -> s.createGroups = groupSize > 0);
            h.create(service);
            sink();
            source.out.connect(service.in);
            service.out.connect(sink.in);
            service.ccl.connect(sink.in);
            h.start();
            source.inject(n);
            for (int t = 1; t <= seconds; t++) {
                h.runUntil(t);
                eachSecond.run();
            }
        }
    }

    @Test
    void eachPedestrianIsServedAfterWaitingInTheQueue() {
        Model m = new Model(line(50, 20, 300, 0));
        int[] maxWaiting = {0};
        m.run(6, 300, () -> maxWaiting[0] = Math.max(maxWaiting[0], m.services.sizeQueueWaiting()));

        assertEquals(6, m.beginAt.size());
        assertTrue(m.servedAt.containsValue(m.service1) && m.servedAt.containsValue(m.service2));
        assertTrue(maxWaiting[0] > 0, "nobody waited in a queue");
        // Two service points: the third and later pedestrians begin only after someone's service ended.
        List<Double> starts = new ArrayList<>();
        m.beginAt.values().forEach(b -> starts.add(b[0]));
        starts.sort(null);
        m.ends.sort(null);
        for (int i = 2; i < starts.size(); i++) {
            assertTrue(starts.get(i) >= m.ends.get(i - 2), "served before its turn: " + starts + " " + m.ends);
        }
        assertEquals(6, m.sink.sink.in.count());
        assertEquals(0, m.services.size());
    }

    /**
     * Three service points with a queue each, STOP_LEAVE: single pedestrians put in 0.5 s apart walk
     * up to their service point and are all served, though a step may carry one past its point.
     */
    @Test
    void everyPedestrianReachesItsStopLeaveServicePoint() {
        Model m = new Model(line(50, 20, 300, 0));
        m.speed = 1;
        m.diameter = 0.5;
        m.services.serviceType = PedCmdService.STOP_LEAVE;
        m.services.services = m.group(line(60, 150, 40, 0), line(180, 150, 40, 0), line(300, 150, 40, 0));
        m.services.queues = m.group(line(80, 140, 0, -100), line(200, 140, 0, -100), line(320, 140, 0, -100));
        m.run(0, 0, () -> { });
        for (int i = 0; i < 3; i++) {
            m.h.runUntil(0.5 * i);
            m.source.inject(1);
        }
        m.h.runUntil(120);

        assertEquals(3, m.beginAt.size());
        assertEquals(3, m.sink.sink.in.count());
        assertEquals(0, m.services.size());
    }

    /**
     * Pedestrians enter next to queue 1. The queue is chosen by the queue choice policy (manual:
     * chooseQueue gives queue 1 or 2), the queue a free service point takes the next pedestrian from
     * by servePedsFrom (manual: serveQueue gives queue 1).
     */
    @ParameterizedTest
    @CsvSource({
        "1, 1, 0, 0, 1", // closest queue, each service takes from its closest queue: only service 1
        "2, 1, 2, 0, 2", // all choose queue 2: only service 2
        "2, 0, 1, 0, 12", // all in queue 1, services take from the longest queue: both serve
        "2, 2, 1, 1, 12", // all in queue 1, both services told to take from queue 1
    })
    void queueAndServicePolicies(int queueChoice, int servePedsFrom, int chosen, int served, String expected) {
        Model m = new Model(line(60, 20, 40, 0));
        m.services.queueChoicePolicy = queueChoice;
        m.services.servePedsFrom = servePedsFrom;
        m.chosenQueue = chosen == 1 ? m.queue1 : chosen == 2 ? m.queue2 : null;
        m.servedQueue = served == 1 ? m.queue1 : null;
        m.run(4, 200, () -> { });

        assertEquals(4, m.sink.sink.in.count());
        Set<String> used = new TreeSet<>();
        m.servedAt.values().forEach(s -> used.add(s == m.service1 ? "1" : "2"));
        assertEquals(expected, String.join("", used));
    }

    @Test
    void manualServicePolicyWithoutAQueueIsAnError() {
        Model m = new Model(line(60, 20, 40, 0));
        m.services.servePedsFrom = PedServices.QPM_MANUAL;
        RuntimeException e = assertThrows(RuntimeException.class, () -> m.run(2, 100, () -> { }));
        assertTrue(String.valueOf(e.getMessage()).contains("No queue is specified"), e.toString());
    }

    /**
     * STOP_LEAVE serves at the middle of the service line and the pedestrian leaves from there;
     * STOP_PASS_LEAVE serves at one end and the pedestrian leaves at the other.
     */
    @ParameterizedTest
    @CsvSource({"0", "1"})
    void serviceType(int type) {
        Model m = new Model(line(60, 20, 40, 0));
        m.services.serviceType = type;
        m.run(2, 100, () -> { });

        assertEquals(2, m.exitAt.size());
        for (Ped ped : m.exitAt.keySet()) {
            double b = m.beginAt.get(ped)[1] - (m.servedAt.get(ped) == m.service1 ? 10 : 20);
            double e = m.exitAt.get(ped)[0] - (m.servedAt.get(ped) == m.service1 ? 10 : 20);
            assertEquals(15, m.beginAt.get(ped)[2], 0.5);
            assertEquals(15, m.exitAt.get(ped)[1], 0.5);
            // x from the middle of the line: 0 and 0 for STOP_LEAVE, -2 and 2 (or 2 and -2) else
            assertEquals(type == PedCmdService.STOP_LEAVE ? 0 : 2, Math.abs(b), 0.5, "served at " + b);
            assertEquals(-b, e, 0.5, "left at " + e);
        }
    }

    /**
     * Cancelling all pedestrians, some in service and some queued, sends them out through ccl and
     * frees the service points and queues for later pedestrians.
     */
    @Test
    void cancelAllEmptiesQueuesAndServicePoints() {
        Model m = new Model(line(50, 20, 300, 0));
        int[] begun = new int[1];
        m.run(6, 150, () -> {
            if (m.h.engine.time() == 25) {
                assertTrue(m.services.sizeService() > 0 && m.services.sizeQueueWaiting() > 0);
                begun[0] = m.beginAt.size();
                m.service.cancelAll();
                assertEquals(0, m.service.size());
                assertEquals(0, m.services.sizeQueue() + m.services.sizeService());
                m.source.inject(2);
            }
        });

        assertEquals(6, m.service.ccl.count());
        assertEquals(2, m.service.out.count());
        assertEquals(begun[0] + 2, m.beginAt.size());
        assertEquals(8, m.sink.sink.in.count());
    }

    /**
     * One 8 m STOP_PASS_LEAVE service line with a 5 s recovery that starts as the served pedestrian
     * walks off along it: cancelling that pedestrian on its way starts no second recovery, so the
     * next two are still served one after the other.
     */
    @Test
    void cancellingTheLeavingPedestrianKeepsServiceOneAtATime() {
        Model m = new Model(line(60, 20, 40, 0));
        m.services.serviceType = PedCmdService.STOP_PASS_LEAVE;
        m.services.services = m.group(line(60, 150, 80, 0));
        m.services.queues = m.group(m.queue1);
        m.recovery = 5;
        m.speed = 1;
        m.run(3, 150, () -> {
            if (m.ends.size() == 1 && m.h.engine.time() >= m.ends.get(0) + 3 && m.service.ccl.count() == 0) {
                m.service.cancel(m.servedAt.keySet().iterator().next());
            }
        });

        assertEquals(1, m.service.ccl.count());
        List<Double> starts = new ArrayList<>();
        m.beginAt.values().forEach(b -> starts.add(b[0]));
        starts.sort(null);
        assertEquals(3, starts.size());
        assertTrue(starts.get(2) - starts.get(1) >= 10, "served together: " + starts);
    }

    /**
     * A group of 3 at point services (STOP_LEAVE), its behaviour set by the services or, with
     * "Group", by the source: Individual serves each member; WaitInArea serves one while the others
     * wait in the waiting area, where the served one joins them; WaitInQueue serves one while the
     * others stay by it. The group leaves together unless served individually.
     */
    @ParameterizedTest
    @CsvSource({"Service, Individual, 3, 0", "Service, WaitInArea, 1, 3", "Group, WaitInQueue, 1, 0"})
    void groupBehaviourInServices(PedServices.GroupBehaviorIsGivenBy by, PedServices.GroupBehaviorType type,
            int served, int inArea) {
        Model m = new Model(line(60, 20, 40, 0));
        m.groupSize = 3;
        m.services.serviceType = PedCmdService.STOP_LEAVE;
        m.services.groupBehaviorDefinedBy = by;
        if (by == PedServices.GROUP_BEHAVIOR_DEFINED_BY_SERVICE) {
            m.services.groupBehaviorInServices = type;
        }
        m.services.waitingArea = m.area(rect(250, 20, 100, 60));
        int[] maxArea = {0};
        m.run(0, 150, () -> {
            if (m.h.engine.time() == 1) {
                m.source.set_groupBehaviorInServices(type);
                m.source.inject(1);
            }
            maxArea[0] = Math.max(maxArea[0], m.services.waitingArea.size());
        });

        assertEquals(served, m.beginAt.size());
        assertEquals(inArea, maxArea[0], "most in the waiting area");
        assertEquals(3, m.sink.sink.in.count());
        double first = m.exitAt.values().stream().mapToDouble(e -> e[2]).min().orElseThrow();
        double last = m.exitAt.values().stream().mapToDouble(e -> e[2]).max().orElseThrow();
        assertEquals(served == 3, last - first > 1, "left from " + first + " to " + last);
        m.exitAt.values().forEach(e -> assertEquals(3, e[3], "left its group"));
        assertEquals(0, m.services.size());
    }

    /**
     * A WaitInQueue group of 3 with members 16 s apart: the second waits by the service point, and the
     * third, coming in after the first was served, leaves at once with no service of its own.
     */
    @Test
    void memberComingAfterItsGroupWasServedLeaves() {
        Model m = new Model(line(60, 20, 40, 0));
        m.groupSize = 3;
        m.memberInterval = 16;
        m.services.serviceType = PedCmdService.STOP_LEAVE;
        m.services.groupBehaviorDefinedBy = PedServices.GROUP_BEHAVIOR_DEFINED_BY_SERVICE;
        m.services.groupBehaviorInServices = PedServices.GroupBehaviorType.WaitInQueue;
        m.run(1, 150, () -> { });

        assertEquals(1, m.beginAt.size());
        assertEquals(3, m.sink.sink.in.count());
        assertEquals(0, m.services.size());
    }
}

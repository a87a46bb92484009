package com.xj.anylogic.libraries.pedestrian6;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Builds junction nodes from enabled ground segments. Each node collects the segments that touch
 * it and, after normalization, the midpoints of the angular sectors between them.
 */
final class GroundPointBuilder {

	private PedConfiguration config;
	
	private List<GroundSegment> segments;
	
	protected GroundPointBuilder(PedConfiguration config, List<GroundSegment> segments) {
		this.config = config;
		this.segments = segments;
	}
	
	/**
	 * Formation of ground lines intersections points.
	 * 
	 * Данный алгоритм формирует локальную структуру данных, описывающую граф (где узел точка соединения линий, а ребро базовая линия),
	 * используемую для описания пересечений ребер в соединительной точке. Для каждой точки соединения формируется
	 * последовательность углов секторов между ребрами. Учитываются только линии с флагом #enabled, остальные исключаются.
	 */
	public final List<PedGround.TieNode> buildGroundPoints() {
	    GroundPointBuilder builder = this;
		List<PedGround.TieNode> nodes = new LinkedList<PedGround.TieNode>();
		for (GroundSegment segment : builder.segments) {
			// Пропустим выключенные ребра
			if (!segment.enabled)
				continue;
			// Получим ближайший узел из tieNodes
			PedGround.TieNode targetNode = null;
			PedGround.TieNode sourceNode = null;
			double x1 = segment.x1;
			double y1 = segment.y1;
			double x2 = segment.x2;
			double y2 = segment.y2;
			// A node matched for one endpoint is kept, and the scan stops as soon as both
			// endpoints have a node.
			for (PedGround.TieNode node : nodes) {
				// Если еще не нашли ближайший для source
				if (targetNode == null && node.matches(x1, y1))
					targetNode = node;
				// Если еще не нашли ближайший для target
				if (sourceNode == null && node.matches(x2, y2))
					sourceNode = node;
				// Нашли оба
				if (targetNode != null && sourceNode != null)
					break;
			}
			// Если не нашли, создадим
			if (targetNode == null) {
				targetNode = new PedGround.TieNode(x1, y1);
				nodes.add(targetNode);
			}
			// Добавим угол и ребро в source
			double a,b,c,d;
			c=x1;a=y1;
			d=y2;b=x2;
			// Direction from the first endpoint toward the second: atan2(y2-y1, x2-x1). For a
			// segment from (0,0) to (0,1) this is π/2.
			targetNode.angles.add(Math.atan2(d-a, b-c));
			targetNode.segments.add(segment);
			// Если не нашли, создадим
			if (sourceNode == null) {
				sourceNode = new PedGround.TieNode(x2, y2);
				nodes.add(sourceNode);
			}
			// Добавим угол и ребро в target
			c=y1;a=x1;
			d=y2;b=x2;
			// Reverse direction, seen from the second endpoint: the same segment gives -π/2 here.
			sourceNode.angles.add(Math.atan2(c-d, a-b));
			sourceNode.segments.add(segment);
		}		
		// Добавим собственные пересечения
		List<PedGround.TieNode> nodes1 = nodes;
		// Must run before normalizeAngles, which replaces raw directions with sector midpoints.
		addIntersectingAngles(nodes1);
		// Нормализуем углы
		normalizeAngles(nodes);
		return nodes;
	}
	
	/**
	 * Same node collection as buildGroundPoints, but returns raw directions with no intersection
	 * angles and no normalization.
	 */
	private List<PedGround.TieNode> collectGroundPoints() {
		List<PedGround.TieNode> nodes = new LinkedList<PedGround.TieNode>();
		for (GroundSegment segment:segments) {
			// Пропустим выключенные ребра
			if (!segment.enabled)
				continue;
			// Получим ближайший узел из tieNodes
			PedGround.TieNode targetNode = null;
			PedGround.TieNode sourceNode = null;
			double x1 = segment.x1;
			double y1 = segment.y1;
			double x2 = segment.x2;
			double y2 = segment.y2;
			for (PedGround.TieNode node : nodes) {
				// Если еще не нашли ближайший для source
				if (targetNode == null && node.matches(x1, y1))
					targetNode = node;
				// Если еще не нашли ближайший для target
				if (sourceNode == null && node.matches(x2, y2))
					sourceNode = node;
				// Нашли оба
				if (targetNode != null && sourceNode != null)
					break;
			}
			// Если не нашли, создадим
			if (targetNode == null) {
				targetNode = new PedGround.TieNode(x1, y1);
				nodes.add(targetNode);
			}
			// Добавим угол и ребро в source
			double a = Math.atan2(y2-y1, x2-x1);
			targetNode.angles.add(a);
			targetNode.segments.add(segment);
			// Если не нашли, создадим
			if (sourceNode == null) {
				sourceNode = new PedGround.TieNode(x2, y2);
				nodes.add(sourceNode);
			}
			// Добавим угол и ребро в target
			a = Math.atan2(y1-y2, x1-x2);
			sourceNode.angles.add(a);
			sourceNode.segments.add(segment);
		}
		return nodes;
	}
	
	/**
	 * Добавим точки пересечения в список соединений.
	 * @param nodes
	 */
	private void addIntersectingAngles(List<PedGround.TieNode> nodes) {
		// Добавим точки пересечения в список точек соединений
		PedPosition p = config.acquirePoint();
		for (GroundSegment segment : segments) {
			if (!segment.enabled)
				continue;
			double x1 = segment.x1, y1 = segment.y1, x2 = segment.x2, y2 = segment.y2;
			for (PedGround.TieNode node : nodes) {
				// Если ребро уже принадлежит узлу - не считаем
				if (node.segments.contains(segment))
					continue;
				double tx = node.x, ty = node.y;
				// Сделаем проверку пересечения с помощью дистанции до сегмента.
				double d = GeometryMath.distanceToSegment(p, x1, y1, x2, y2, tx, ty);
				// A node closer than 0.04 to a segment it does not own is treated as lying on that
				// segment. Both directions along the segment are added, and the segment is added
				// twice so segments grows in step with angles.
				if (d < 0.04) {
					// Формируем углы
					double angle = Math.atan2(y1 - ty, x1 - tx);
					node.angles.add(angle);
					angle = Math.atan2(y2 - ty, x2 - tx);
					node.angles.add(angle);
					// Формируем ссылки на ребра
					node.segments.add(segment);
					node.segments.add(segment);
				}
			}
		}
		config.releasePoint(p);
	}
	
	/**
	 * Replaces each node's directions with the midpoints of the sectors between consecutive sorted
	 * directions. Example: directions [-π/2, π/2] give gaps of π each, so the midpoints are π and
	 * 0.
	 */
	private static void normalizeAngles(List<PedGround.TieNode> nodes) {
		// Обходим все узлы
		for (PedGround.TieNode node : nodes) {
			// Сделаем сортировку углов, чтобы определить сектора между ребрами
			final double[] angles = new double[node.angles.size()];
			for (int i = 0; i < angles.length; i++) {
				angles[i] = node.angles.get(i);
			}
			// Сортируем массив для получения на входе массив возрастающих углов
			Arrays.sort(angles);
			// Удаляем углы
			node.angles.clear();
			// Нормализуем углы (берем середины секторов и, если флаг Flags.keepAllSectors не установлен, исключаем
			// сектора с углом меньше PI)
			for (int i = 0; i < angles.length; i++) {
				double angle = angles[i];
				double pangle = (i == 0) ? 0 : angles[i - 1];
				double langle = angles[angles.length - 1];
				// The first sector wraps around from the largest angle to the smallest.
				double delta = (i == 0) ? angle - langle : angle - pangle;
				// Приводим величину сектора к положительной
				if (delta <= 0) {
					delta += 2.0 * Math.PI;
				}
				// Середина сектора
				double x = (i == 0) ? langle + delta * 0.5 : pangle + delta * 0.5;
				if (Flags.keepAllSectors) {
					node.angles.add(x);
				} else { // Исключим сектора с малым углом. 
					// Only sectors of at least π survive. Three directions 120° apart leave the
					// node with no angles at all.
					if (delta >= Math.PI)
						node.angles.add(x);
				}
			}
		}
	}
	
}

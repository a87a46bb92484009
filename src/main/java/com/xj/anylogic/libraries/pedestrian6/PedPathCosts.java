package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.graph.Edge;
import com.xj.anylogic.engine.graph.Vertex;
import com.xj.anylogic.engine.graph.algorithms.GeometryUtils;
import com.xj.anylogic.engine.graph.algorithms.IEdgeGeometryInfo;
import com.xj.anylogic.engine.graph.algorithms.shortestpath.IAStarAlgorithmCosts;
import com.xj.anylogic.engine.graph.algorithms.shortestpath.impl.AStarAlgorithmGeometryCostsImpl;

/**
 * Стоимости для поиска пути, see {@link IAStarAlgorithmCosts}
 */
final class PedPathCosts {

	/**
	 * Геометрические стоимости, на основе которых вычисляются costs.
	 */
	protected static final IAStarAlgorithmCosts geometryCosts = new AStarAlgorithmGeometryCostsImpl();

	/**
	 * Static holder only; instantiation always throws.
	 */
	private PedPathCosts() {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * A* costs: heuristic cost is plain geometric length, while edge cost is raised by crowd
	 * density and flow against the pedestrian.
	 */
	protected static class LocalPathCosts implements IAStarAlgorithmCosts {
		
		/**
		 * Максимальное расстояние от пешехода до начала ребра, при котором учитывается поток пешеходов.
		 */
		private static final double maxDistance = 80;
		
		private PedConfiguration configuration;
		
		private Ped ped;
		
		private Engine engine;
		
		protected LocalPathCosts(PedConfiguration configuration, Engine engine, Ped ped) {
			this.ped = ped;
			this.engine = engine;
			this.configuration = configuration;
		}
		
		/**
		 * method for costs g calculation, учитывает скорость потока пешеходов на ребре
		 */
		@Override
		public double getEdgeGCost(Edge edge, boolean direction) {
			// Получаем стоимость, основываясь на длине
			double gcost = geometryCosts.getEdgeGCost(edge, direction);
			
			IEdgeGeometryInfo edgeInfo = GeometryUtils.getGeometryInfo(edge);
			// Edges whose source lies more than 80 from the pedestrian cost their plain length.
			double d = GeometryUtils.getDistance(ped.posX, ped.posY, edgeInfo.getSourceX(), edgeInfo.getSourceY());
			// Если находимся за пределами досягаемости - игнорируем
			if (d > maxDistance)
			  return gcost;
			// Получим сведения о крауде
			if (edge == null)
				throw new IllegalArgumentException("Argument 'edge' is null");
			if (!edge.isSupportedInfo(GeometryInfoKind.Ground.getDescription()))
				throw new IllegalArgumentException("Argument 'edge' not supported ground info");
			// Result is gcost * (1 + crowdInfo.getY() * directionFactor). For example, 10 * (1 +
			// 0.5 * 0.4) = 12.
			EdgeCrowdInfo crowdInfo = (EdgeCrowdInfo) edge.getInfo(GeometryInfoKind.Ground.getDescription());
			// Обновим скорость
			updateSpeedEstimate(crowdInfo);
			// Определяем фактор плотности
			double sign = crowdInfo.getY();
			// Определяем фактор направления
			double dfactor = computeDirectionFactor(edgeInfo, crowdInfo, direction);
			// Увеличиваем стоимость с учетом плотности и направления ребра
			return gcost + gcost * sign * dfactor;
			
		}
		
		/**
		 * method for costs h calculation
		 */
		@Override 
		public double getVertexHCost(Vertex vertexFrom, Vertex vertexTo) {
			// Получаем стоимость, основываясь только на длине
			double hcost = geometryCosts.getVertexHCost(vertexFrom, vertexTo);
			// Нет дополнительных - возвращаем только длину
			return hcost;
		}
		
		/**
		 * engine time is converted to seconds. X is reset to now once more than two time steps
		 * have passed since the value in height; with timeStep 0.1 the threshold is 0.2 s.
		 */
		private void updateSpeedEstimate(EdgeCrowdInfo crowdInfo) {
			// Текущее время в секундах
			double secs = engine.time() / configuration.second();
			// Обновление скорости происходит, только когда старая оценка устарела
			if (secs - crowdInfo.getHeight() > 2 * configuration.timeStep) {
				crowdInfo.setX(secs);
			}
		}
		
		/**
		 * Вычисление фактора направления для EdgeCrowdInfo. Если средняя скорость на ребре < {@link Ped#getDesiredSpeed()},
		 * то вычисляем фактор, который показывает во сколько раз меньше средняя скорость на ребре отностительно {@link Ped#getDesiredSpeed()}.
		 * Иначе возвращаем 0.
		 */
		private double computeDirectionFactor(IEdgeGeometryInfo geometryInfo, EdgeCrowdInfo crowdInfo, boolean direction) {
			
			/* Пешеход не задан или желаемая скорость нулевая */
			if (ped == null || ped.getDesiredSpeed() == 0) return 0;
			
			// Сравниваем среднюю скорость с желаемой
			double x1 = geometryInfo.getSourceX();
			double y1 = geometryInfo.getSourceY();
			double x2 = geometryInfo.getTargetX();
			double y2 = geometryInfo.getTargetY();
			double edgeWeight = geometryInfo.getLength();
			double sign = crowdInfo.getWidth();
			// Traversing the edge backwards flips the sign of the edge's flow value.
			sign = direction ? sign : -sign;
			double speedFactor = 0;
			double desiredSpeed = ped.getDesiredSpeed();
			// Если собственная желаемая скорость выше средней по ребру
			if (sign < desiredSpeed) {
				// Example: desired speed 1.2 and flow 0.6 give 0.5. A negative (opposing) flow
				// gives more than 1, so -0.6 gives 1.5.
				speedFactor = 1.0 - sign / desiredSpeed;
			}
			return speedFactor;
		}
		
	}
	
}

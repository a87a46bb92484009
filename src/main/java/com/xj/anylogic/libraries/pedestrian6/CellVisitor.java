package com.xj.anylogic.libraries.pedestrian6;

/**
 * Callback applied to density cells, each paired with a weight ppt.
 */
interface CellVisitor {

	/**
	 * Обрабатывает ячейку плотности с заданным весом.
	 * @param density
	 * @param ppt
	 */
	void visit(PedCell.CellDensity density, double ppt);
	
}

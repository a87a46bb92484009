package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.presentation.Shape;

import java.io.Serializable;

/**
 * Отрезок ограниченной поверхности.
 */
class GroundSegment implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Координаты базовой линии.
	 */
	double x1, y1, x2, y2;
	
	/**
	 * Ссылка на фигуру, определяющую линию.
	 */
	private Shape shape;
	
	/***
	 * Ссылка на преобразователь координат.
	 */
	private AgentBase converter;
	
	/**
	 * Признак того, что линия включена.
	 */
	boolean enabled = true;
	
	/**
	 * Создает базовую линию.
	 * 
	 * Если restoring == true, координаты берутся из curve как есть, иначе они преобразуются
	 * относительно фигуры shape с помощью converter.
	 * 
	 * @param curve
	 * @param shape
	 * @param converter
	 * @param restoring
	 */
	GroundSegment(double[] curve, Shape shape, AgentBase converter, boolean restoring) {
		// Координаты концов отрезка
		this.x1 = restoring ? (curve[0]) : converter.toModelLength(converter.addGroupX(curve[0], shape)); 
		// curve holds x1, y1, x2, y2 in that order and needs at least four entries. When restoring
		// is true, shape and converter are not used.
		this.y1 = restoring ? (curve[1]) : converter.toModelLength(converter.addGroupY(curve[1], shape));
		this.x2 = restoring ? (curve[2]) : converter.toModelLength(converter.addGroupX(curve[2], shape));
		this.y2 = restoring ? (curve[3]) : converter.toModelLength(converter.addGroupY(curve[3], shape));
	}
	
	/**
	 * Возвращает вес линии для заданного пьедестриана.
	 * 
	 * @param ped
	 * @return
	 */
	double getWeight(Ped ped) {
		// Это - базовая линия и она всегда включена
		return 1.0;
	}
	
	
	
}

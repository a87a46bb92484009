package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.presentation.Shape;

/**
 * Ошибка недостижимости цели пешехода.
 *
 */
final class UnreachableTargetException extends Exception {

  /**
   * Координаты цели.
   */
  private double targetX, targetY;
  
  /**
   * Фигура, связанная с ошибкой.
   */
  private Shape shape;
  
  /**
   * Пешеход, связанный с ошибкой.
   */
   private Ped ped;
   
   /**
    * Поверхность, связанная с ошибкой.
    */
  private PedGround ground;
 
  /**
   * Конструктор ошибки.
   */
  UnreachableTargetException(double targetX, double targetY, PedGround ground, 
      Shape shape, Ped ped) {
    // ground and ped are dereferenced here, so neither may be null. The message carries the
    // target, the shape, the ground name and the pedestrian's id and position.
    super(Messages.format("ERROR_UNREACHABLE_TARGET",
        targetX, targetY, shape, ground.getName(), ped.pedId, ped.posX, ped.posY));
    this.targetX = targetX;
    this.targetY = targetY;
    this.ground = ground;
    this.shape = shape;
    this.ped = ped;
  }
  
  /**
   * Возвращает строковое представление.
   */
  @Override
  public final String toString() {
    // Returns only the localized message, without the class-name prefix added by
    // Throwable.toString.
    return getLocalizedMessage();
  }

}

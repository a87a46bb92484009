package com.xj.anylogic.libraries.pedestrian6;

/**
 * Интерфейс для очереди заданий.
 *
 */
interface PedTaskQueue {
  
  /**
   * Возвращает размер очереди заданий.
   */
  int size();
  
  /**
   * Отменяет задание для заданного пешехода.
   */
  void cancel(Ped ped);
  
}

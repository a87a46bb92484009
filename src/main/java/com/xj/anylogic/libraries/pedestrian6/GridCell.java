package com.xj.anylogic.libraries.pedestrian6;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

//Сохраняет список объектов, которые находятся в одной ячейке
final class GridCell implements Serializable {

  private static final long serialVersionUID = 1L;

  // Ссылка на сетку, которой принадлежит ячейка
  transient PedLinkContext grid;

  // Номер строки и колонки, в которых находится ячейка
  final int column;
  final int row;

  // Граничные координаты ячейки
  final double minX;
  final double minY;
  final double maxX;
  final double maxY;

  // Пешеходы, находящиеся в ячейке
  transient Set<Ped> pedestrians;

  // список стен, которые проходят сквозь ячейку
  final ArrayList<GroundSegment> walls = new ArrayList<>();

  // Инициализация transient-полей
  private void initPedestrians() {
    // A LinkedHashSet keeps insertion order and ignores a repeated add.
    pedestrians = new LinkedHashSet<Ped>();

    // The view calls the grid on every iteration, so it fails while grid is null.
    pedestrianView = new Iterable<Ped>() {
      @Override
      public Iterator<Ped> iterator() {
        return grid.neighbourIterator(column, row);
      }
    };
  }

  // Конструкторы
  GridCell(final PedLinkContext grid, final int column, final int row, final double minX, final double minY, final double maxX, final double maxY) {
    this.grid = grid;
    this.column = column;
    this.row = row;
    this.minX = minX;
    this.minY = minY;
    this.maxX = maxX;
    this.maxY = maxY;

    initPedestrians();
  }

  private transient Iterable<Ped> pedestrianView;

  // Возвратить пешеходов, которых сетка выдаёт для этой ячейки
  final Iterable<Ped> getPedestrians() {
    return pedestrianView;
  }

  // Возвратить итератор всех стен, находящихся в ячейке
  final Iterable<GroundSegment> getWalls() {
    return walls;
  }

  // Лежит ли точка внутри ячейки
  final boolean contains(final double pedX, final double pedY) {
    // The interval is half-open, so a point on a shared border belongs to exactly one cell. With
    // cells [0,1) and [1,2), x = 1 falls in the second.
    return ((pedX >= minX) && (pedY >= minY) && (pedX < maxX) && (pedY < maxY));
  }

  final boolean crossesWall(final PedPosition intermediate, final GroundSegment wall) {
    return crossesSegment(intermediate, wall.x1, wall.y1, wall.x2, wall.y2);
  }

  /**
   * Tests against this cell widened by one cellSize: cell [4,6) with size 2 gives [2,8]. At column
   * or row ≤ 1, or at grid.maxX − 1 / grid.maxY − 1 or beyond, that side is open to ±1e25.
   */
  final boolean crossesSegment(PedPosition intermediate, double x1, double y1, double x2, double y2) {
      return com.xj.anylogic.libraries.pedestrian6.GeometryMath.segmentsIntersect(
            intermediate,
            x1, y1, x2, y2,
            (column > 1) ? (minX - grid.cellSize) : -1e25,
            (row > 1) ? (minY - grid.cellSize) : -1e25,
            (column < grid.maxX - 1) ? (maxX + grid.cellSize) : 1e25,
            (row < grid.maxY - 1) ? (maxY + grid.cellSize) : 1e25
    );
  }

  // Сериализация
  private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
    // grid is not restored here and stays null until the owner assigns it.
    in.defaultReadObject();

    initPedestrians();
  }

  // Освобождение ресурсов
  final void release() {
    // Detaching first keeps a pedestrian from pointing at a released cell. Afterwards pedestrians
    // is null, so add and remove throw NullPointerException.
    for (Ped i : pedestrians) {
      i.area = null;
    }

    pedestrians.clear();
    pedestrians = null;
    walls.clear();
    walls.trimToSize();
    grid = null;
  }

  // Добавить пешехода в ячейку
  public final void addPedestrian(Ped p) {
    // p is not taken out of any previous cell here.
    p.area = this;
    pedestrians.add(p);
  }

  // Удалить пешехода из ячейки
  public final boolean removePedestrian(Ped p) {
    boolean removed = pedestrians.remove(p);

    // area is left alone when p was not in this cell, so a pedestrian registered elsewhere keeps
    // its cell.
    if (!removed) {
      return false;
    }

    p.area = null;
    return true;
  }
}

/*
 * Models one obstacle column of stacked wall segments, hanging from the top wall or rising from
 * the bottom, that scrolls left with the scene. It reads wall size, scroll speed and panda
 * position straight from its owning FlyGameScreen and writes back hurt, lives and flashing on
 * contact. The owner calls update and paint each frame, and once past the left edge the obstacle
 * frees its own slot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Obstacle {
   public int segments;
   public int segmentHeight;
   public int height;
   public FlyGameScreen owner;
   public int maxSegments;
   public int x;
   public int y;
   public int slot;
   public byte side;

   public Obstacle(FlyGameScreen owner, int slot, byte side, int x) {
      this.owner = owner;
      this.side = side;
      // Segments are two pixels shorter than the wall image, so stacked pieces overlap by two.
      // maxSegments is two thirds of the gap between walls: with wallHeight 20 it is (200 - 40) *
      // 2 / 3 / 18 = 5, and it must be at least 1 for the modulo in layout.
      this.segmentHeight = this.owner.wallHeight - 2;
      this.maxSegments = (200 - this.owner.wallHeight * 2) * 2 / 3 / this.segmentHeight;
      this.layout();
      this.slot = slot;
      this.x = x;
   }

   private void layout() {
      // Math.abs of the remainder yields 0 to maxSegments - 1, so the count runs from 1 to
      // maxSegments.
      this.segments = Math.abs(this.owner.random.nextInt() % this.maxSegments) + 1;
      this.height = this.segments * this.segmentHeight;
      if (this.side == 0) {
         // hangs from the top wall
         this.y = 11 + this.owner.wallHeight - 2 - 1;
      } else {
         // rises from the bottom wall
         this.y = 211 - this.height - this.owner.wallHeight + 1;
      }

   }

   public final void update() {
      // Moves while the right edge is still past x 9; removal happens on the first call after
      // that.
      if (this.x > 9 - this.owner.obstacleWidth) {
         this.x -= this.owner.scrollSpeed;
         if (this.hitsPanda()) {
            this.owner.hurt = true;
            --this.owner.lives;
            this.owner.midlet.game.playSound(5);
         }
      } else {
         this.removeSelf();
      }

   }

   public final void paint(Graphics graphics) {
      if (this.owner.wallImage != null) {
         int i;
         // Bottom columns draw from the lowest segment up and top columns from the highest down,
         // so the segment at the free end is drawn last and overlaps its neighbour.
         if (this.side == 1) {
            for(i = this.segments - 1; i >= 0; --i) {
               graphics.setClip(Game.add(this.x, 0), Game.add(this.y + i * this.segmentHeight, 0), this.owner.wallImage.getWidth() / 2, this.owner.wallImage.getHeight());
               graphics.drawImage(this.owner.wallImage, Game.add(this.x, 0), Game.add(this.y + i * this.segmentHeight, 0), 0);
            }
         } else {
            for(i = 0; i < this.segments; ++i) {
               graphics.setClip(Game.add(this.x, 0), Game.add(this.y + i * this.segmentHeight, 0), this.owner.wallImage.getWidth() / 2, this.owner.wallImage.getHeight());
               graphics.drawImage(this.owner.wallImage, Game.add(this.x - this.owner.wallWidth, 0), Game.add(this.y + i * this.segmentHeight, 0), 0);
            }
         }
      }

   }

   private void removeSelf() {
      this.owner.removeObstacle(this.slot);
   }

   private boolean hitsPanda() {
      // The comparisons are strict, so rectangles that only touch at an edge are not a hit.
      if (!this.owner.hurt && this.owner.pandaX + this.owner.pandaWidth > this.x && this.owner.pandaX < this.x + this.owner.obstacleWidth && this.owner.pandaY + this.owner.pandaHeight > this.y && this.owner.pandaY < this.y + this.height) {
         this.owner.flashing = true;
         return true;
      } else {
         return false;
      }
   }
}

public final class Piece {
    public int x;
    public int y;
    public int targetX;
    public int targetY;
    public int speedX;
    public int speedY;
    public int frame;
    public int limit;

    public Piece(int x, int y, int targetX, int targetY, int speedX, int speedY, int frame, int limit) {
        this.x = x;
        this.y = y;
        this.targetX = targetX;
        this.targetY = targetY;
        this.speedX = speedX;
        this.speedY = speedY;
        this.frame = frame;
        this.limit = limit;
    }
}

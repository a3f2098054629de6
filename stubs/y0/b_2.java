// Stands in for the mobile-ffmpeg wrapper's log callback interface.
package y0;

public interface b_2 {
    void a(c_2 message);
}

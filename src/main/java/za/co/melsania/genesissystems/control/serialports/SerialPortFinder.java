package za.co.melsania.genesissystems.control.serialports;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the serial device files (/dev/ttyS0, /dev/ttyUSB0, ...) of the drivers that the kernel
 * reports as serial in /proc/tty/drivers.
 */
public class SerialPortFinder {

    private List<String> serialDriverRoots() throws IOException {
        List<String> roots = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/tty/drivers"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Columns: driver name, device root, major, minor range, type.
                String[] cols = line.trim().split("\\s+");
                if (cols.length >= 5 && cols[cols.length - 1].equals("serial")) {
                    roots.add(cols[1]);
                }
            }
        }
        return roots;
    }

    /**
     * The device files whose path starts with a serial driver's root, sorted by path.
     */
    public List<File> getAllDevices() throws IOException {
        List<File> devices = new ArrayList<>();
        File[] files = new File("/dev").listFiles();
        if (files == null) {
            return devices;
        }
        for (String root : serialDriverRoots()) {
            for (File file : files) {
                if (file.getAbsolutePath().startsWith(root) && !devices.contains(file)) {
                    devices.add(file);
                }
            }
        }
        devices.sort((a, b) -> a.getAbsolutePath().compareTo(b.getAbsolutePath()));
        return devices;
    }
}

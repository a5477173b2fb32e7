/*
 * Stand-in for the bank's H5 resource server: the offline-cache index files computed from the H5
 * folder. Own code, written from the client's callers.
 */
package bankserver;

import com.brinevik.mobile.security.codec.Md5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Blocks: each top-level folder of the H5 folder is one block (sorted by name); files at the top
 * go with the first block. {@code R.version}: one line per block, the MD5 of its index.
 * {@code R/R.<n>.conf}, or {@code R.info} when there is one block: lines {@code /<path>=<md5 of the
 * file>}. The files themselves are served from the folder.
 */
public class H5Cache {

    private final BankServer server;

    public H5Cache(BankServer server) {
        this.server = server;
    }

    public H5Cache registerAll() {
        server.register("R.version", request -> {
            StringBuilder sb = new StringBuilder();
            for (List<File> block : blocks()) {
                sb.append(Md5Util.encode(index(block))).append('\n');
            }
            return BankServer.Reply.text(sb.toString());
        });
        server.register("R.info", request -> {
            StringBuilder sb = new StringBuilder();
            for (List<File> block : blocks()) {
                sb.append(index(block));
            }
            return BankServer.Reply.text(sb.toString());
        });
        server.register("R/*", request -> {
            String conf = conf(request.path);
            return conf == null ? BankServer.Reply.status(404) : BankServer.Reply.text(conf);
        });
        return this;
    }

    /** The index of block n ("R/R.<n>.conf"), or null. */
    String conf(String path) {
        List<List<File>> blocks = blocks();
        try {
            int n = Integer.parseInt(path.substring("R/R.".length(), path.length() - ".conf".length()));
            return n >= 0 && n < blocks.size() ? index(blocks.get(n)) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    List<List<File>> blocks() {
        List<List<File>> blocks = new ArrayList<>();
        File dir = server.getH5Dir();
        File[] top = dir == null ? null : dir.listFiles();
        if (top == null) {
            return blocks;
        }
        Arrays.sort(top);
        List<File> rootFiles = new ArrayList<>();
        for (File f : top) {
            if (f.isDirectory()) {
                List<File> block = new ArrayList<>();
                collect(f, block);
                blocks.add(block);
            } else {
                rootFiles.add(f);
            }
        }
        if (blocks.isEmpty()) {
            blocks.add(rootFiles);
        } else {
            blocks.get(0).addAll(0, rootFiles);
        }
        return blocks;
    }

    private void collect(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, out);
            } else {
                out.add(f);
            }
        }
    }

    private String index(List<File> block) {
        String root = server.getH5Dir().getAbsolutePath();
        StringBuilder sb = new StringBuilder();
        for (File f : block) {
            String rel = f.getAbsolutePath().substring(root.length()).replace(File.separatorChar, '/');
            sb.append(rel).append('=').append(Md5Util.fileMd5(f.getPath())).append('\n');
        }
        return sb.toString();
    }
}

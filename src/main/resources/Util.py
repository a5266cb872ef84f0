# File system helpers for the Java side, reached through Jyb.Util.
# Jyb imports this module as "from Util import Util" and casts the instance
# to com.selsavio.jyinterface.PyUtil.

import os

from java.io import File
from java.io import IOException
from com.selsavio.jyinterface import PyUtil


class Util(PyUtil):

    def getFolderSize(self, path):
        """Total size in bytes of the files under path, recursively."""
        if not os.path.isdir(path):
            raise IOException("Not a folder: " + path)
        total = 0
        for folder, dirs, files in os.walk(path):
            for name in files:
                try:
                    total += os.path.getsize(os.path.join(folder, name))
                except OSError:
                    # The file went away while the folder was being walked.
                    pass
        return total

    def getFreeSize(self, path):
        """Bytes usable on the file system holding path."""
        folder = File(path)
        if not folder.exists():
            raise IOException("No such folder: " + path)
        return folder.getUsableSpace()

forwarded page
